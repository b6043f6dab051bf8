javascript:(function(){
function el(s){return document.querySelector(s);}
function put(e,v){if(!e){return false;}e.focus();e.value=v;e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));return true;}
function press(e){if(e){e.click();return true;}return false;}
var I=window['%s'];
var number='%s';
var text=document.body?document.body.textContent.replace(/[^0-9]/g,''):'';
if(number.length>0&&text.indexOf(number.replace(/[^0-9]/g,''))>=0){location.href='https://www.amazon.com/a/settings/approval/setup/register';}
else{press(el('a[href*="mobilephone"]')||el('input[name=mobilePhone]'));}
if(number.length==0){I.showEnterPinDialog(2);}
})();
