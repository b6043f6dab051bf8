javascript:(function(){
function el(s){return document.querySelector(s);}
function put(e,v){if(!e){return false;}e.focus();e.value=v;e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));return true;}
function press(e){if(e){e.click();return true;}return false;}
var domain='%s';
var I=window['%s'];
if(!put(el('input[name=domain]')||el('input[type=text]'),domain)){I.showErrorDialog(1);return;}
press(el('button[type=submit]'));
})();
