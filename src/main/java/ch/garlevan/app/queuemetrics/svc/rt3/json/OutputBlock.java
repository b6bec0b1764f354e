package ch.garlevan.app.queuemetrics.svc.rt3.json;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.presentation.html.JsTable;

public class OutputBlock extends JsTable {

    public Rt3Block blockInfo;

    /**
     * Returns a JsTable filled with data from a LTitledTable
     */
    public static OutputBlock fromLTitledTable(LTitledTable lt) {
        OutputBlock ob = new OutputBlock();
        // Each source column is walked and each cell goes to row j under that column's name.
        int columns = lt.nCols();
        int rows = lt.numRows();
        for(int i = 0; i < columns; i++) {
            String column = lt.getColumnName(i);
            for(int j = 0 ; j < rows; j++) {
                ob.putS(j, column, lt.getS(j, i));
            }
        }
        return ob;
    }

    /**
     * Returns a JsTable filled with data from a LTable
     * Columns will be indexed by a fake name starting by '#'
     */
    public static OutputBlock fromLTable(LTable lt) {
        OutputBlock ob = new OutputBlock();
        int columns = lt.nCols();
        int rows = lt.numRows();
        for(int i = 0; i < columns; i++) {
            // Columns are named by index, so the third column becomes "#2".
            String column = "#" + i;
            for(int j = 0 ; j < rows; j++) {
                ob.putS(j, column, lt.getS(j, i));
            }
        }
        return ob;
    }

    public static OutputBlock fromJsTable(JsTable jt) {
        OutputBlock ob = new OutputBlock();
        // Plain reference assignment, so the new block and jt share the same data and column
        // objects.
        ob.data = jt.data;
        ob.cols = jt.cols;
        // Empty fexc and recap are handed on as null rather than as empty containers.
        ob.fexc = jt.fexc.isEmpty() ? null : jt.fexc;
        ob.recap = jt.recap.isEmpty() ? null : jt.recap;
        ob.finf = jt.finf;
        return ob;
    }

    public void setBlockInfo(Rt3Block rblock) {
        blockInfo = rblock;
    }

}
