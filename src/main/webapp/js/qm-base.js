/* The base script of the full pages (AssetManager.basicBundle): the form transaction, the page
   start-up and the realtime call actions. */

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

/* The hang-up (H) and transfer (N) popup of a live call. */
function openCallActionsPopupWindow(func, term, callId, agent) {
  var url = "qm_popup_callactions.do?POPUP_func=" + func
    + "&POPUP_callId=" + encodeURIComponent(callId)
    + "&POPUP_agentcode=" + encodeURIComponent(agent)
    + "&POPUP_extension=" + encodeURIComponent(term);
  window.open(url, "callactions", "toolbar=0,scrollbars=1,location=0,menubar=0,resizable=1,width=520,height=360");
}

function softHangupCall(term, callId, agent) {
  openCallActionsPopupWindow("H", term, callId, agent);
}

function transferCall(term, callId, agent) {
  openCallActionsPopupWindow("N", term, callId, agent);
}
