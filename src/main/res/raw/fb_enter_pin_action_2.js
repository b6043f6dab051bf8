javascript:(function(){
function el(s){return document.querySelector(s);}
function put(e,v){if(!e){return false;}e.focus();e.value=v;e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));return true;}
function press(e){if(e){e.click();return true;}return false;}
var code='%s';
var I=window['%s'];
put(el('input[name=code]')||el('input[name=pin]'),code);
press(el('button[type=submit]')||el('input[type=submit]'));
I.handleEnterPin();
})();
