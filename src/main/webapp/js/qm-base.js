/* The base script of the full pages (AssetManager.basicBundle): the form transaction, the page
   start-up and the realtime call and agent actions. */

window.Colors = window.Colors || { "theme-classname": "theme-default" };

/* Runs a verb: posts the page's form with TPF_VERBO and TPF_XPAR1. */
function startTransaction(verb, par) {
  var f = document.forms[0];
  f.TPF_VERBO.value = verb;
  f.TPF_XPAR1.value = par;
  f.submit();
}

/* Called on load: shows the pending error; header links carry their verb in data-verb. */
function doOnLoad(disableBackHistory, error) {
  if (disableBackHistory > 0 && window.history && window.history.pushState) {
    window.history.pushState(null, "", window.location.href);
    window.onpopstate = function () { window.history.pushState(null, "", window.location.href); };
  }
  if (error && error.length > 0) {
    window.alert(error);
  }
  var links = document.querySelectorAll("a[data-verb]");
  for (var i = 0; i < links.length; i++) {
    links[i].addEventListener("click", function (e) {
      e.preventDefault();
      startTransaction(this.getAttribute("data-verb"), this.getAttribute("data-param") || "");
    });
  }
}

/* A value of a row action's link, for a query string. The decorators URL-encode it in the link,
   and a browser decodes a javascript: link before it runs it: decoding once more and encoding once
   gives the same query-string value either way. */
function rowActionValue(v) {
  try {
    return encodeURIComponent(decodeURIComponent(v));
  } catch (e) {
    return encodeURIComponent(v);
  }
}

/* The hang-up (H) and transfer (N) popup of a live call. */
function openCallActionsPopupWindow(func, term, callId, agent) {
  var url = "qm_popup_callactions.do?POPUP_func=" + func
    + "&POPUP_callId=" + rowActionValue(callId)
    + "&POPUP_agentcode=" + rowActionValue(agent)
    + "&POPUP_extension=" + rowActionValue(term);
  window.open(url, "callactions", "toolbar=0,scrollbars=1,location=0,menubar=0,resizable=1,width=520,height=360");
}

function softHangupCall(term, callId, agent) {
  openCallActionsPopupWindow("H", term, callId, agent);
}

function transferCall(term, callId, agent) {
  openCallActionsPopupWindow("N", term, callId, agent);
}

/* The actions of an agent of the realtime page, run at once in the same popup, which shows their
   outcome: pause (P, with a pause code that may be empty), unpause (U), removal from the queues
   of the row (R), a text message (T). */
function openAgentActionsPopupWindow(func, agent, ext, server, more) {
  var url = "qm_popup_agentactions_run.do?POPUP_func=" + func
    + "&POPUP_agentcode=" + rowActionValue(agent)
    + "&POPUP_extension=" + rowActionValue(ext)
    + "&POPUP_server=" + rowActionValue(server) + more;
  window.open(url, "callactions", "toolbar=0,scrollbars=1,location=0,menubar=0,resizable=1,width=520,height=360");
}

function pauseAgent(agent, ext, server) {
  var code = window.prompt("Pause code (may be empty)", "");
  if (code !== null) openAgentActionsPopupWindow("P", agent, ext, server, "&POPUP_pausecode=" + encodeURIComponent(code));
}

function unPauseAgent(agent, ext, server) {
  openAgentActionsPopupWindow("U", agent, ext, server, "");
}

function removeMember(agent, ext, queue, server) {
  openAgentActionsPopupWindow("R", agent, ext, server, "&POPUP_queue=" + rowActionValue(queue));
}

function sendText(agent, ext, server) {
  var text = window.prompt("Text", "");
  if (text) openAgentActionsPopupWindow("T", agent, ext, server, "&POPUP_text=" + encodeURIComponent(text));
}

/* A popup window on url, w x h pixels; options is its scrollbars setting ("auto" shows them). */
function baseOpenPopUp(url, w, h, options) {
  var scroll = (options === "no") ? 0 : 1;
  window.open(url, "qmpopup", "toolbar=0,location=0,menubar=0,resizable=1,scrollbars=" + scroll
    + ",width=" + w + ",height=" + h);
}

/* The same popup embedded in the page: a frame of w x h pixels over it, closed by its button. */
function baseOpenPopUpEmbedded(url, w, h, options) {
  var box = document.getElementById("qmEmbeddedPopup");
  if (!box) {
    box = document.createElement("div");
    box.id = "qmEmbeddedPopup";
    box.style.cssText = "position:fixed;top:40px;left:50%;z-index:1000;background:#fff;border:1px solid #888;";
    var close = document.createElement("button");
    close.type = "button";
    close.textContent = "\u00d7";
    close.style.cssText = "float:right;";
    close.onclick = function () { box.parentNode.removeChild(box); };
    box.appendChild(close);
    box.appendChild(document.createElement("iframe"));
    document.body.appendChild(box);
  }
  var frame = box.getElementsByTagName("iframe")[0];
  box.style.marginLeft = (-w / 2) + "px";
  frame.style.cssText = "display:block;border:0;width:" + w + "px;height:" + h + "px;";
  frame.setAttribute("scrolling", options === "no" ? "no" : "auto");
  frame.src = url;
}
