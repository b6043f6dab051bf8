javascript:(function(){
function el(s){return document.querySelector(s);}
function put(e,v){if(!e){return false;}e.focus();e.value=v;e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));return true;}
function press(e){if(e){e.click();return true;}return false;}
var pin1='%s';
var pin2='%s';
var I=window['%s'];
var boxes=document.querySelectorAll('input[type=text],input[type=tel]');
if(boxes.length<2){I.showEnterPinDialog(3);return;}
put(boxes[0],pin1);
put(boxes[1],pin2);
press(el('button[type=submit]')||el('input[type=submit]'));
I.makeConnection();
})();
