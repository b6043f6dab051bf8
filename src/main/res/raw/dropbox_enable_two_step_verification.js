javascript:(function(){
function el(s){return document.querySelector(s);}
function put(e,v){if(!e){return false;}e.focus();e.value=v;e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));return true;}
function press(e){if(e){e.click();return true;}return false;}
var pass='%s';
var I=window['%s'];
press(el('button[data-two-step]')||el('a[href*="two_step"]'));
put(el('input[type=password]'),pass);
press(el('button[type=submit]'));
I.showEnterPinDialog(3);
})();
