<% response.sendRedirect("qm_start.do"); %>
