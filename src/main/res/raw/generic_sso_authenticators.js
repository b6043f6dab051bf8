javascript:(function(){
function el(s){return document.querySelector(s);}
function put(e,v){if(!e){return false;}e.focus();e.value=v;e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));return true;}
function press(e){if(e){e.click();return true;}return false;}
var otp='%s';
var index=%s;
var I=window['%s'];
if(window.ssoOtpIndex===index){return;}
window.ssoOtpIndex=index;
var box=el('input[autocomplete=one-time-code]')||el('input[name*=otp]')||el('input[name*=code]')||el('input[type=tel]');
if(put(box,otp)&&box.form){if(!press(box.form.querySelector('[type=submit]'))){box.form.submit();}}
})();
