<%@ page contentType="application/rss+xml;charset=UTF-8" trimDirectiveWhitespaces="true" import="it.garlevan.tpf.Str,it.garlevan.tpf.common.containers.*,java.util.*,java.text.SimpleDateFormat" %><%
  // The broadcast messages of an agent (rssBroadcastMessages) as an RSS 2.0 document: RSS_feedInfo is the
  // channel (title, link, description, language, publication and build time, ttl), RSS_articles the items
  // (title, description, content, guid, time).
  LContext oC = (LContext) session.getAttribute("TPF_CONTESTO");
  LTable f = oC.getLt("RSS_feedInfo"), a = oC.getLt("RSS_articles");
  SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
%><?xml version="1.0" encoding="UTF-8"?>
<rss version="2.0">
<channel>
<title><%= Str.safeHtml(f.getS(0, 0)) %></title>
<link><%= Str.safeHtml(f.getS(0, 1)) %></link>
<description><%= Str.safeHtml(f.getS(0, 2)) %></description>
<language><%= Str.safeHtml(f.getS(0, 3)) %></language>
<pubDate><%= rfc.format(new Date(f.getI(0, 4) * 1000L)) %></pubDate>
<lastBuildDate><%= rfc.format(new Date(f.getI(0, 5) * 1000L)) %></lastBuildDate>
<ttl><%= f.getI(0, 6) %></ttl>
<% for (int i = 0; i < a.numRows(); i++) { %>
<item>
<title><%= Str.safeHtml(a.getS(i, 0)) %></title>
<description><%= Str.safeHtml(a.getS(i, 1).length() > 0 ? a.getS(i, 1) : a.getS(i, 2)) %></description>
<guid isPermaLink="false"><%= Str.safeHtml(a.getS(i, 3)) %></guid>
<pubDate><%= rfc.format(new Date(a.getI(i, 4) * 1000L)) %></pubDate>
</item>
<% } %>
</channel>
</rss>
