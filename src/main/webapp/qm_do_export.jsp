<%@ page trimDirectiveWhitespaces="true" import="it.garlevan.tpf.common.containers.LContext" %><%
  // The file made by esportaDO, as a download.
  LContext oC = (LContext) session.getAttribute("TPF_CONTESTO");
  response.setContentType(oC.getS("EXPORT_contentType") + ";charset=UTF-8");
  response.setHeader("Content-Disposition", "attachment; filename=\"" + oC.getS("EXPORT_filename") + "\"");
  out.print(oC.getS("EXPORT_content"));
  oC.putS("EXPORT_content", "");
%>
