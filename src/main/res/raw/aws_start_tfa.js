javascript:(function(){
function el(s){return document.querySelector(s);}
function put(e,v){if(!e){return false;}e.focus();e.value=v;e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));return true;}
function press(e){if(e){e.click();return true;}return false;}
var I=window['%s'];
press(el('input[value=virtual]')||el('input[type=radio]'));
I.showLoadingDialog(2);
var k=el('[data-secret-key]')||el('.secret-key')||el('code');
if(k){I.sendSecretKey(k.getAttribute('data-secret-key')||k.textContent);}else{I.showEnterPinDialog(5);}
})();
