<%@ page contentType="text/html;charset=UTF-8" isErrorPage="true" import="it.garlevan.tpf.Str,it.garlevan.tpf.U" %><%
  Throwable err = exception != null ? exception : (Throwable) request.getAttribute("javax.servlet.error.exception");
  response.setStatus(500);
%><!DOCTYPE HTML>
<html><head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8" /><title>Error</title></head>
<body><h1>Error</h1>
<pre id="sysError"><%= err == null ? "" : Str.safeHtml(U.stringifyException(err)) %></pre>
<p><a href="qm_start.do">Home</a></p>
</body></html>
