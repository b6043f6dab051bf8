javascript:(function(){
function el(s){return document.querySelector(s);}
function put(e,v){if(!e){return false;}e.focus();e.value=v;e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));return true;}
function press(e){if(e){e.click();return true;}return false;}
var I=window['%s'];
press(el('button[data-disable-two-step]')||el('a[href*="disable"]'));
press(el('div[role=dialog] button[type=submit]'));
if(I){I.showLoadingDialog(1);}
})();
