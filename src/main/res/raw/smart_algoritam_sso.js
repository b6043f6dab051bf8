javascript:(function(){
function el(s){return document.querySelector(s);}
function put(e,v){if(!e){return false;}e.focus();e.value=v;e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));return true;}
function press(e){if(e){e.click();return true;}return false;}
var user='%s';
var pass='%s';
var index=%s;
var I=window['%s'];
if(el('[id*=captcha],[class*=captcha],iframe[src*=captcha]')){I.captchaFoundAlert(index);return;}
var pw=el('input[type=password]');
if(!pw){I.onFinished(index);return;}
var form=pw.form||document;
put(form.querySelector('input[type=email]')||form.querySelector('input[type=text]'),user);
put(pw,pass);
if(!press(form.querySelector('[type=submit]'))&&pw.form){pw.form.submit();}
I.executeNextInstruction(index);
})();
