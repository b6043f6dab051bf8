javascript:(function(){
function el(s){return document.querySelector(s);}
function put(e,v){if(!e){return false;}e.focus();e.value=v;e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));return true;}
function press(e){if(e){e.click();return true;}return false;}
var v='%s';
var I=window.GMAIL;
var box=el('input[type=tel]')||el('input[name=code]');
if(/^[0-9]+$/.test(v)&&box){put(box,v);press(el('button[type=submit]')||el('div[role=button]'));I.showLoadingDialog(11);}
else{press(el('button[type=submit]')||el('div[role=button]'));I.showEnterPinDialog(12,'');}
})();
