javascript:(function(){
function el(s){return document.querySelector(s);}
function put(e,v){if(!e){return false;}e.focus();e.value=v;e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));return true;}
function press(e){if(e){e.click();return true;}return false;}
var user='%s';
var pass='%s';
var I=window['%s'];
put(document.getElementById('ap_email')||el('input[type=email]'),user);
put(document.getElementById('ap_password')||el('input[type=password]'),pass);
I.showLoadingDialog(5);
press(document.getElementById('signInSubmit')||el('input[type=submit]'));
})();
