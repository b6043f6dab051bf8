javascript:(function(){
function el(s){return document.querySelector(s);}
function put(e,v){if(!e){return false;}e.focus();e.value=v;e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));return true;}
function press(e){if(e){e.click();return true;}return false;}
var I=window['%s'];
var on=el('a[href*="two-step-verification"][data-state=on]')||el('[data-two-step-on]');
if(on){I.showEnterPinDialog(7,'');}else{I.showEnterPinDialog(6,'');}
})();
