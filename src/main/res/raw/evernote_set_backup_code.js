javascript:(function(){
function el(s){return document.querySelector(s);}
function put(e,v){if(!e){return false;}e.focus();e.value=v;e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));return true;}
function press(e){if(e){e.click();return true;}return false;}
var code='%s';
var I=window['%s'];
put(el('input[name=code]')||el('input[type=tel]'),code);
press(el('input[type=submit]')||el('button[type=submit]'));
if(I){I.showLoadingDialog(11);}
})();
