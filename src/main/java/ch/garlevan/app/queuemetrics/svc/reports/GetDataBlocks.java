/*
 * Answers a JSON request for a list of data block views by rendering each view as a table.
 * setRequest binds the "parameters" request value to GetDataBlocksInput. processRequest then walks
 * the views in order and calls dispatchDataBlock once per view. When a view carries chart types,
 * it calls dispatchDataBlock a second time, unpaged, to get the graph data. dispatchDataBlock
 * builds or reuses one data object per doName from hmCacheDO, which processRequest resets at the
 * start of each request. Paging and sorting come from the view, but VIEWCOLS, VIEWSORTBY and
 * VIEWSORTDIR lines in the parameters text override them.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlock;
import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphRecipe;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.CustomBlkDO;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DOFactory;
import it.garlevan.tpf.common.debug.LTimer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.presentation.html.JsTable;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.STableFilteringRecipe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON Servlet that loads data for a given list of data blocks.
 */
public class GetDataBlocks extends JsonSvcV2_InSessionSvc<GetDataBlocks.GetDataBlocksInput>  {
	
	private static final Logger logger = LoggerFactory.getLogger(GetDataBlocks.class);
	
	/** Cache of DO objects, to avoid rebuilding and reconnecting the whole thing for each request */
	HashMap<String, BasicDO> hmCacheDO;

    @Override
    public String[] withSecurityKeys(){
        return new String[]{};
    }
    HttpServletRequest httpRequest = null;
	
	@Override
	public void setRequest(HttpServletRequest request) throws TpfException {
		httpRequest = request;
		
		// Fills the input that getInput returns later in processRequest, read from the JSON held
		// in the "parameters" request value.
		doLoadFromJsonParm(request, "parameters", GetDataBlocksInput.class);
	}
	
	@Override
	public Object processRequest() throws TechException {
		// Reset for every request, so a cached data object is only reused by views within this
		// same request.
		hmCacheDO = new HashMap<String, BasicDO>();
		
		GetDataBlocksInput gdbi = this.getInput();
		List<DataBlockView> dataBlockViews = gdbi.dataBlockViews;
        String queryTag = gdbi.queryTag;
		
		GetDataBlocksResponse resp = new GetDataBlocksResponse();
		
		LTimer timer = new LTimer();
		timer.label("Processing request");
		
		// Each view yields exactly one entry in dataBlocks, in input order, tagged with the view
		// id so the caller can match reply to view.
		for (DataBlockView dataBlockView: dataBlockViews) {
			DataBlock dataBlock = new DataBlock();
			
			dataBlock.setTable(
					dispatchDataBlock(
								dataBlockView.getDoName(), 
								dataBlockView.getDispatchName(), 
								dataBlockView.getParameters(), 
								dataBlockView.getPagePosition(),
								dataBlockView.getRecordsPerPage(),
								dataBlockView.getSortBy(),
								dataBlockView.isAsc()
							));
			dataBlock.setDataBlockViewId(
					dataBlockView.getDataBlockViewId() );
			
			resp.dataBlocks.add(dataBlock);
			
			timer.label("Block: " + dataBlockView.asDebugIdentifier());
			
			// if graphs, load a set of data blocks for each graph
			if (hasGraph(dataBlockView.reactGraphRecipe)) {
				// Graph data goes to a separate list. It re-runs the same dispatch with
				// recordsPerPage -1, which dispatchDataBlock treats as "render every row, no
				// paging or sorting".
				DataBlock dataBlockGraph = new DataBlock();
				dataBlockGraph.setTable(
						dispatchDataBlock(
									dataBlockView.getDoName(), 
									dataBlockView.getDispatchName(), 
									dataBlockView.getParameters(), 
									dataBlockView.getPagePosition(),
									-1,  // no paging for graphs
									dataBlockView.getSortBy(),
									dataBlockView.isAsc()
								));
				
				dataBlockGraph.setDataBlockViewId(
						dataBlockView.getDataBlockViewId() );
				
				resp.graphDataBlocks.add(dataBlockGraph);
				
				timer.label("Graph blk: " + dataBlockView.asDebugIdentifier());
			}
		}				
		
		logger.warn("Processing of data blocks terminated: \n" + timer.dumpAsTable());
		resp.setup(OutputReply.Status.OK, 0);
		return resp;
	}
	
	/**
	 * True only when a recipe exists and its chartTypes list is non-null with at least one entry.
	 */
	private boolean hasGraph(ReactGraphRecipe rgr) {
		if (rgr == null) {
			return false;
		}
		List<?> chartTypes = rgr.chartTypes;
		if (chartTypes == null)
			return false;
		if (chartTypes.size() <= 0)
			return false;	
		return true;
	}
		
	/**
	 * Extracts a JsTable from the underlying data object
	 * @throws TechException 
	 */
	public JsTable dispatchDataBlock(
			String doName,
			String dispatchName,
			String parameters,
			int pagePosition,
			int recordsPerPage,
			String sortBy,
			boolean sortAsc) throws TechException {
		
		// The query only reaches a newly built data object through init; a cached object keeps the
		// query it was first built with.
		SearchQuery microQuery = SearchQuery.build(getLContext());
		
		BasicDO devo = null;
		// The first use of a doName builds and initialises the object. Later views with the same
		// name dispatch on that same instance.
		if (!hmCacheDO.containsKey(doName)) {
			devo = DOFactory.buildDO(doName);
			devo.init(getLContext(), 
					getDecoder(),
					getUser(), 
					getProps(), 
					"", 
					microQuery,
					getConnection());
			
			hmCacheDO.put(doName, devo);
		} else {
			devo = hmCacheDO.get(doName);
		}
		
		SmartTable st = null;
		// Any dispatch exception becomes an error table carrying the exception message, so one bad
		// block does not fail the whole request.
		try {
			st = devo.dispatch(dispatchName, parameters);
		} catch (Exception e) {
			return CustomBlkDO.errorTable("Dispatch Error: " + e.getMessage(), getDecoder()).renderJsTable();
		}
		// A null table still yields an empty JsTable, so the block keeps its place in the reply.
		if (st == null) {
			logger.error("Invalid table when processing " + doName + "." + dispatchName);
			return new JsTable();
		}
		
		// filtering
		try {
			// -1 is the graph case from processRequest: a default recipe with no page, sort or
			// column settings.
			if (recordsPerPage == -1) {
				STableFilteringRecipe sfr = new STableFilteringRecipe();
				return st.renderJsTable(sfr, true);
			} else {
				STableFilteringRecipe sfr = new STableFilteringRecipe();
				sfr.pageSelected = pagePosition;
				sfr.pageSize = recordsPerPage;
				sfr.sortBy = sortBy;
				sfr.sortAsc = sortAsc;
				
				// Filter the columns if needed..
				if (parameters.length() > 0 && (parameters.contains("VIEWCOLS") || parameters.contains("VIEWSORTBY"))) {
					// Parameters are read as KEY=VALUE lines, and a line that does not split on
					// '=' into exactly two parts is dropped. For example, "VIEWCOLS=a,
					// b\nVIEWSORTBY=b\nVIEWSORTDIR=desc" gives columns [a, b], sortBy "b" and
					// sortAsc false.
					HashMap<String, String> knownProps = new HashMap<String, String>();
					String[] lines = parameters.split("\\r?\\n");
					for (String line : lines) {
						String[] parts = line.split("=");
						if (parts.length == 2) {
							knownProps.put(parts[0], parts[1]);
						}
					}
					// A VIEWCOLS value of "*" keeps every column; any other value restricts the
					// rendered columns to the listed ids.
					if (knownProps.containsKey("VIEWCOLS") && !knownProps.get("VIEWCOLS").equals("*")) {
						sfr.columnIds = getColumnIdsFromParameters(knownProps.get("VIEWCOLS"));
					}
					
					// A VIEWSORTBY line replaces the view's own sort. Without VIEWSORTDIR the
					// order is ascending, and any value other than exactly "asc" means descending.
					if (knownProps.containsKey("VIEWSORTBY")) {
						sfr.sortBy = knownProps.get("VIEWSORTBY");
						if (knownProps.containsKey("VIEWSORTDIR")) {
							sfr.sortAsc = knownProps.get("VIEWSORTDIR").equals("asc");
						} else {
							sfr.sortAsc = true;	
						}
					}
					
				}
				
				return st.renderJsTable(sfr, true);
			}
		} catch (Exception e) {
			// Rendering failures are logged and give an empty table, the same result as a null
			// dispatch.
			logger.error("problem? " + doName + "." + dispatchName, e);
			return new JsTable();
		}
	}
	
	/**
	 * Removes every space, then splits on commas, so " a, b ,c" gives [a, b, c]. An empty entry,
	 * as in "a,,b", stays in the list as "".
	 */
	public static List<String> getColumnIdsFromParameters(String sColumns) {
		return Arrays.asList(sColumns.trim().replaceAll(" ", "").split(","));
	}

	/**
	 * Bound from the request's "parameters" JSON by setRequest.
	 */
	public static class GetDataBlocksInput implements Serializable {
        public String queryTag;
		public List<DataBlockView> dataBlockViews;
	}
	
	/**
	 * Output reply.
	 */
	public static class GetDataBlocksResponse extends OutputReply implements Serializable {		
		/**
		 * One entry per input view, in input order.
		 */
		public List<DataBlock> dataBlocks;
		/**
		 * Entries only for views with chart types, unpaged, in input order.
		 */
		public List<DataBlock> graphDataBlocks;
		
		public GetDataBlocksResponse() { 
			dataBlocks = new ArrayList<DataBlock>();
			graphDataBlocks = new ArrayList<DataBlock>();
		}
		
		/**
		 * The three-argument form also stamps srvTime with the current wall-clock time in
		 * milliseconds.
		 */
		public void setup(Status status, int rt, String msg) {
			this.status = status;
			this.runTimeMs = rt;
			this.message = msg;
			this.srvTime = System.currentTimeMillis();
		}
	}
}
