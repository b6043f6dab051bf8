javascript:(function(){
function el(s){return document.querySelector(s);}
function put(e,v){if(!e){return false;}e.focus();e.value=v;e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));return true;}
function press(e){if(e){e.click();return true;}return false;}
var number='%s';
var I=window['%s'];
var cc=el('select[name=countryCode]');
if(cc){I.returnCountryCode(cc.value);}
if(!put(el('input[type=tel]')||el('input[name=phoneNumber]'),number)){I.showDialogType(3,'');return;}
press(el('input[type=submit]')||el('button[type=submit]'));
I.showDialogType(-1,'');
})();
