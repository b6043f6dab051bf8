javascript:(function(){
function el(s){return document.querySelector(s);}
function put(e,v){if(!e){return false;}e.focus();e.value=v;e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));return true;}
function press(e){if(e){e.click();return true;}return false;}
var country='%s';
var number='%s';
var I=window['%s'];
var cc=el('select[name=countryCode]');
if(cc){cc.value=country;cc.dispatchEvent(new Event('change',{bubbles:true}));}
if(!put(el('input[type=tel]')||el('input[name=phoneNumber]'),number)){I.showEnterPinDialog(3);return;}
I.showLoadingDialog(9);
press(el('input[type=submit]')||el('button[type=submit]'));
})();
