<%@ page trimDirectiveWhitespaces="true" import="ch.garlevan.app.queuemetrics.reports.live.Presentialist" %><%
  // "Download JSON" of the RAM cache page: the realtime state.
  response.setContentType("application/json;charset=UTF-8");
  response.setHeader("Content-Disposition", "attachment; filename=\"presentialist.json\"");
  out.print(Presentialist.getInstance().toJson());
%>
