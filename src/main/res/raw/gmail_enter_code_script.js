javascript:(function(){
function el(s){return document.querySelector(s);}
function put(e,v){if(!e){return false;}e.focus();e.value=v;e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));return true;}
function press(e){if(e){e.click();return true;}return false;}
var code='%s';
var I=window['%s'];
var wrongMark='%s';
var attempt=%s;
var err=el('[aria-live=assertive]');
if(attempt>0&&err&&err.textContent.length>0){I.showEnterPinDialog(15,wrongMark);return;}
put(el('input[type=tel]')||el('input[name=code]'),code);
press(el('button[type=submit]')||el('div[role=button]'));
})();
