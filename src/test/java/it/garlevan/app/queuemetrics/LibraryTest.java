package it.garlevan.app.queuemetrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentQueue;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphRecipe;
import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphType;
import ch.garlevan.app.queuemetrics.reports.dataStructures.TimeRange;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.FeatureEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.IvrEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.VarSetEvent;
import it.garlevan.app.queuemetrics.gridSmartTableDecorators.ButtonGridSmartTableDecor;
import it.garlevan.app.queuemetrics.gridSmartTableDecorators.GridSmartTable;
import it.garlevan.app.queuemetrics.gridSmartTableDecorators.TextBoxGridSmartTableDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.AjaxFilterPopupDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.GroupingDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.ScreenpopUrlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentiDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.popupOkKoDetailDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.RealtimeToReportDecor;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The library classes: report time ranges, queries and recipes, call records, agent queues, cell decorators; the filtered popup. */
class LibraryTest extends WebTestBase {

	@BeforeAll
	static void data() throws Exception {
		updatedDatabase();
	}

	private static Date at(String iso) {
		return Date.from(LocalDateTime.parse(iso).atZone(ZoneId.systemDefault()).toInstant());
	}

	@Test
	void timeRangeFormulasAndPeriodCodes() {
		Date now = at("2024-03-14T15:30:45");
		TimeRange w = TimeRange.buildFormula("now-7d/d", "now-7d/d");
		assertEquals(at("2024-03-07T00:00:00"), w.processFromDate(null, now));
		assertEquals(at("2024-03-07T23:59:59"), w.processToDate(null, now));
		TimeRange t1 = TimeRange.fromPeriodTimeRange("t1");
		assertEquals(at("2024-03-13T00:00:00"), t1.processFromDate(null, now));
		assertEquals(at("2024-03-13T23:59:59"), t1.processToDate(null, now));
		TimeRange d30 = TimeRange.fromPeriodTimeRange("D30");
		assertEquals(at("2024-02-13T00:00:00"), d30.processFromDate(null, now));
		assertEquals(now, d30.processToDate(null, now));
		assertEquals("F:now/d>now", TimeRange.fromPeriodTimeRange("x9").asDebugValue());
		assertEquals(now, w.processFormula(null, now, "then-1d", true));
	}

	@Test
	void queryToParametersAndBackAndRecipeFilters() {
		LProperties p = new LProperties();
		Query q = Query.buildQueryFromParameters("QUERYID=Q1\\nQUEUES=q-a,q-b\\nDATETYPE=FORMULA\\nDATEFROM=now-7d/d\\n"
				+ "DATETO=now\\nHOURLYSLOT=30\\nAUTOSAVE=1\\nFILTERS=( and )", p);
		Query back = Query.buildQueryFromParameters(Query.buildParametersFromQuery(q), p);
		assertEquals("Q1", back.queryId);
		assertEquals(Arrays.asList("q-a", "q-b"), back.queues);
		assertEquals("( and )", back.filters);
		assertEquals("F:now-7d/d>now", back.timeRange.asDebugValue());
		assertEquals(30, back.settings.getHourlySlot());
		assertTrue(back.settings.isAutoSaveEnabled());

		Query.QueryFromRecipe r = Query.buildQueryFromRecipe(
				"q=q-sales&dtP=d7&agent=Agent%2F101&noncont_r1_from=08%3A00&report=12", p);
		assertEquals(12, r.reportId);
		assertEquals(List.of("q-sales"), r.query.queues);
		assertEquals("F:now-7d/d>now", r.query.timeRange.asDebugValue());
		assertEquals("( and  (CODA_F_agenteFiltro \"Agent/101\")  (or  (and  (CODA_F_noncont_r1_from \"08:00\")  )  ) ) ",
				r.query.filters);
		// a recipe's query has no id nor tag: they are written empty, not as "null"
		Query fromRecipe = Query.buildQueryFromParameters(Query.buildParametersFromQuery(r.query), p);
		assertEquals("", fromRecipe.queryId);
		assertEquals("", fromRecipe.tag);
		assertEquals(List.of(""), Query.buildQueryFromRecipe("q=&report=3", p).query.queues);
		assertThrows(IllegalArgumentException.class, () -> Query.buildQueryFromRecipe("q=x", p));
		assertThrows(IllegalArgumentException.class, () -> Query.buildQueryFromRecipe("report=1&color=red", p));
	}

	@Test
	void reactGraphRecipeFromSource() {
		ReactGraphRecipe g = ReactGraphRecipe.buildFromSourceString(" chart=Bar   datatype=number xcolumn=Day ycolumn=Calls ");
		assertEquals(List.of(ReactGraphType.BAR), g.chartTypes);
		assertEquals(List.of("N"), g.dataFunctionTypes);
		assertEquals("day", g.xColumn);
		assertEquals(List.of("calls"), g.yColumns);
		ReactGraphRecipe bad = ReactGraphRecipe.buildFromSourceString("chart=pie3d datatype=text");
		assertEquals(List.of(ReactGraphType.ERROR), bad.chartTypes);
		assertEquals(List.of("D"), bad.dataFunctionTypes);
		assertEquals(List.of(""), bad.yColumns);
	}

	@Test
	void infoRecordIvrFeaturesAndVariables() {
		InfoRecord r = new InfoRecord();
		assertEquals("", r.ivrChoice());
		assertEquals(-1, r.ivrWait());
		r.queue(new IvrEvent(100, IvrEvent.Type.IVR_CHOICE, "1", 5));
		r.queue(new IvrEvent(90, IvrEvent.Type.IVR_GOAL, "sales", 0));
		r.queue(new IvrEvent(120, IvrEvent.Type.IVR_CHOICE, "3", 7));
		assertEquals("13", r.ivrChoice());
		assertEquals("sales", r.ivrGoal());
		assertEquals(12, r.ivrWait());
		assertEquals(90, r.getTstStart());

		r.setFeature(true, 130, "VIP", "first");
		r.setFeature(true, 140, "VIP", "gold");
		r.setFeature(true, 150, "LOST", "x");
		r.setFeature(false, 160, "LOST", "");
		r.setVariable(true, 170, "crm", "42");
		r.setVariable(true, 180, "crm", "43");
		assertEquals(Map.of("VIP", "gold"), r.getFeatures());
		assertEquals(1, r.getNFeatures());
		assertEquals(Map.of("crm", "43"), r.getVariables());
		assertEquals(1, r.getNVars());
	}

	@Test
	void agentQueuePendingLogOnCountdown() {
		AgentQueue q = AgentQueue.fake("Q-Sales");
		assertEquals("q-sales", q.id);
		assertFalse(q.timerTick());
		q.markCellInPendingLogOnStatus();
		for (int i = 0; i < 6; i++) assertFalse(q.timerTick());
		assertTrue(q.timerTick());
		assertTrue(q.isTimeoutElapsed());
		q.confirmLoggedOut();
		assertTrue(q.isPendingForLogOn());
		q.confirmLoggedOn();
		assertTrue(q.isConfirmed());
		assertFalse(q.isTimeoutElapsed());
	}

	@Test
	void decoratorCells() throws Exception {
		LTable t = new LTable();
		for (int c = 0; c <= 16; c++) t.putS(0, c, "");
		t.putS(0, 0, "1700.42");
		t.putS(0, 6, "Agent/101");
		t.putS(0, 8, "q-sales");
		List<CallEvent> ev = List.of(VarSetEvent.build(1, "crm", "a b"), FeatureEvent.build(2, "vip", "Gold"));
		t.putObject(0, 33, ev);
		ScreenpopUrlDecor sp = new ScreenpopUrlDecor("", "http://crm/?a=[A]&q=[Q]&d=[D]&v=[V:CRM]&f=[F:vip]&x=[FX:vip][FX:no]&z=[ZZ]",
				ScreenpopUrlDecor.FOR_OK_CALLS);
		sp.setDecoder(new LDecoder(((WebAppContext) server.getHandler()).getServletContext(), ""));
		assertTrue(sp.decorate(t, 0, 0, "5%").contains(
				"<A HREF=\"http://crm/?a=101&q=q-sales&d=Unspecified&v=a+b&f=Gold&x=10&z=UnknownToken\" target=\"_blank\">"));

		LTable ag = new LTable();
		ag.putS(0, 0, "Agent/101");
		ag.putS(0, 1, "Alice");
		String cell = new agentiDecor(ag).withLink().decorate(t, 0, 6, "9%");
		assertTrue(cell.contains("href=\"javascript:agentTimeline('Agent\\u002f101')\" data-ac=\"Agent/101\">"), cell);
		assertTrue(cell.contains("Alice</a>"), cell);
		t.putS(0, 1, "<b>Total</b>");
		assertFalse(new agentiDecor(ag).withLink().decorate(t, 0, 1, "9%").contains("agentTimeline"));

		assertTrue(popupOkKoDetailDecor.buildKO().decorate(t, 0, 3, "1%").contains("timeline('KO:1700.42')"));
		assertTrue(new popupOkKoDetailDecor().decorate(t, 0, 3, "1%").contains("timeline('?')"));
		assertTrue(new GroupingDecor("AgentsDO.byQueue", 2).decorate(t, 0, 2, "1%")
				.contains("groupBy('AgentsDO.byQueue', '^\\\\s*$')"));
		// values from call data stay inside the script string and the attribute
		t.putS(0, 9, "a'b\"<x>");
		assertTrue(new GroupingDecor("AgentsDO.byQueue", 9).decorate(t, 0, 9, "1%")
				.contains("groupBy('AgentsDO.byQueue', 'a\\u0027b\\u0022\\u003cx\\u003e')"));
		cell = new agentiDecor(ag).withLink().decorate(t, 0, 9, "9%");
		assertTrue(cell.contains("agentTimeline('a\\u0027b\\u0022\\u003cx\\u003e')\" data-ac=\"a&#39;b&quot;&lt;x&gt;\">"), cell);

		// a row whose queue is not known links with no queue, not the one of the row before
		LTable qi = new LTable();
		qi.putS(0, 0, "Sales");
		qi.putS(0, 1, "q-sales");
		qi.putS(0, 2, "7");
		RealtimeToReportDecor rep = new RealtimeToReportDecor().addQueueListInfo(qi, 8, "").filterByColumn("CODA_input", 8);
		rep.setDecoder(new LDecoder(((WebAppContext) server.getHandler()).getServletContext(), ""));
		assertTrue(rep.decorate(t, 0, 8, "4%").contains("throwaway.do?CODA_input=7'"));
		t.putS(1, 8, "q-gone");
		assertTrue(rep.decorate(t, 1, 8, "4%").contains("throwaway.do?'"));

		LTable g = new LTable();
		g.putS(0, 0, "O'Neil & \"Co\" <x>");
		g.putI(0, 1, 0);
		GridSmartTable grid = new GridSmartTable("GRID", g, null);
		assertTrue(new TextBoxGridSmartTableDecor(grid).decorate(g, 0, 0, "80")
				.contains("name=\"GRID_0_0\" id=\"GRID_0_0\" value='O&#39;Neil &amp; &quot;Co&quot; &lt;x&gt;'>"));
		String b = new ButtonGridSmartTableDecor(grid, "Edit", "editRow").decorate(g, 0, 0, "20");
		assertTrue(b.contains("javascript:editRow('0', 'O\\u0027Neil\\u0020\\u0026\\u0020\\u0022Co\\u0022\\u0020\\u003cx\\u003e');"), b);
		assertTrue(b.contains("type=\"hidden\" name=\"GRID_0_0\" id=\"GRID_0_0\" value=\"O&#39;Neil &amp; &quot;Co&quot; &lt;x&gt;\""), b);
		assertFalse(new ButtonGridSmartTableDecor(grid, "Edit", "editRow").setEnableCol(1, 0).decorate(g, 0, 0, "20").contains("editRow"));
	}

	@Test
	void filteredPopupFromItsLink() throws Exception {
		LTable t = new LTable();
		t.putS(0, 0, "Agent/101");
		t.putS(0, 1, "<b>");
		t.putS(0, 2, "");
		String cell = new AjaxFilterPopupDecor("rep_agents", List.of(0, 1)).decorate(t, 0, 0, "2%");
		String url = cell.replaceAll("(?s).*baseOpenPopUpEmbedded\\( '([^']*)'.*", "$1");
		assertEquals("qm_ajax_filtered_popup_page.do?AFP_poptype=single&AFP_popup=rep_agents&AFP_recipe=Agent%2F101%2C%3Cb%3E", url);
		assertTrue(new AjaxFilterPopupDecor("rep_agents", List.of(2, 2)).decorate(t, 0, 0, "2%").contains(">&nbsp;</td>"));

		logon("demoadmin", "demo");
		String page = get("/" + url);
		assertTrue(page.contains("<h2 id=\"afpPopup\" data-popup=\"rep_agents\">rep_agents</h2>"), page);
		assertTrue(page.contains("<li>Agent/101</li>") && page.contains("<li>&lt;b&gt;</li>"), page);
		page = get("/qm_ajax_filtered_popup_page.do?AFP_poptype=multi&AFP_popup=rep_agents&AFP_recipe=x");
		assertTrue(page.contains("id=\"afpNone\"") && !page.contains("afpPopup"), page);
	}
}
