javascript:(function(){
function el(s){return document.querySelector(s);}
function put(e,v){if(!e){return false;}e.focus();e.value=v;e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));return true;}
function press(e){if(e){e.click();return true;}return false;}
var found=false;
try{found=!!(%s);}catch(e){found=false;}
var current=%s-1;
var I=window['%s'];
if(!I){return;}
if(found){I.executeNextInstruction(current);}else{setTimeout(function(){I.repeatMethod(current);},1000);}
})();
