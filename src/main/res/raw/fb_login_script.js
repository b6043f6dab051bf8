javascript:(function(){
function el(s){return document.querySelector(s);}
function put(e,v){if(!e){return false;}e.focus();e.value=v;e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));return true;}
function press(e){if(e){e.click();return true;}return false;}
put(el('input[name=email]'),'%s');
put(el('input[name=pass]'),'%s');
press(el('button[name=login]')||el('input[type=submit]'));
})();
