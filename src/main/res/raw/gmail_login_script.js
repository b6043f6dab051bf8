javascript:(function(){
function el(s){return document.querySelector(s);}
function put(e,v){if(!e){return false;}e.focus();e.value=v;e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));return true;}
function press(e){if(e){e.click();return true;}return false;}
var user='%s';
var I=window['%s'];
if(!put(el('input[type=email]')||el('input[name=identifier]'),user)){I.showEnterPinDialog(2,'');return;}
I.showLoadingDialog(16);
press(document.getElementById('identifierNext')||el('button[type=submit]'));
})();
