/*
 * Describes how report data is charted: chart types, data function codes, an x column and y
 * columns. Such a description is built either from a space-separated key=value source string, or
 * by finding the first report whose data object and method match a DataBlockView.
 * buildFromSourceString always produces one-element lists. printRecipe and toString render the
 * result as text.
 */
package ch.garlevan.app.queuemetrics.reports.dataStructures;

import it.garlevan.app.queuemetrics.caricamento.dynPage.QmReport;
import it.garlevan.app.queuemetrics.caricamento.dynPage.ReportList;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LUser;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReactGraphRecipe implements Serializable {

    final static Logger logger = LoggerFactory.getLogger(ReactGraphRecipe.class);

    public List<ReactGraphType> chartTypes;
    public List<String> dataFunctionTypes;
    public String xColumn;
    public List<String> yColumns;

    /**
     * Stores the given lists themselves, so later changes to those lists show in the recipe.
     */
    public static ReactGraphRecipe build(List<ReactGraphType> chartTypes, List<String> dataFunctionTypes, String xColumn, List<String> yColumns) {
        ReactGraphRecipe r = new ReactGraphRecipe();
        r.chartTypes = chartTypes;
        r.dataFunctionTypes = dataFunctionTypes;
        r.xColumn = xColumn;
        r.yColumns = yColumns;
        return r;
    }

    /**
     * Build ReactGraphDescriptor from string. Syntax: space-separated key=value
     * pairs, with the keys chart, datatype, xcolumn and ycolumn.
     *
     * @param reactData The string describing how the data should be plotted
     * @return The reconstructed ReactGraphRecipe
     */
    public static ReactGraphRecipe buildFromSourceString(String reactData) {

        // The whole string is lowercased first, so the column names come out lowercase too, and
        // runs of whitespace collapse into one separator. A token without exactly one '=' is
        // ignored, and a repeated key keeps its last value.
        String[] parts = reactData.toLowerCase().trim().replaceAll("\\s+", " ").split(" ");
        HashMap<String, String> argMap = new HashMap<>();
        for (int i=0; i<parts.length; i++) {
            String[] args = parts[i].split("=");
            if (args.length == 2) {
                argMap.put(args[0], args[1]);
            }
        }

        // Stays ERROR when chart is absent. It also stays ERROR when valueOf finds no constant of
        // that name, after the exception is logged.
        ReactGraphType chartType = ReactGraphType.ERROR;
        if (argMap.containsKey("chart")) {
            try {
                chartType = ReactGraphType.valueOf(argMap.get("chart").toUpperCase());
            } catch (Exception e) {
                logger.error(U.stringifyException(e));
            }
        }

        // An absent datatype leaves "Data". A present one is mapped by convertDataType.
        String dataType = "Data";
        if (argMap.containsKey("datatype")) {
            dataType = convertDataType(argMap.get("datatype"));
        }

        String xColumn = "";
        if (argMap.containsKey("xcolumn")) {
            xColumn = argMap.get("xcolumn");
        }

        String yColumn = "";
        if (argMap.containsKey("ycolumn")) {
            yColumn = argMap.get("ycolumn");
        }

        // For example, "datatype=Time  xcolumn=Hour" gives chart [ERROR], data types [T], x column
        // "hour" and y columns [""].
        return ReactGraphRecipe.build(
                Arrays.asList(chartType),
                Arrays.asList(dataType),
                xColumn,
                Arrays.asList(yColumn)
        );
    }

    private static String convertDataType(String dataType) {
        // The input is already lowercase here. Any value other than these three maps to "D".
        switch(dataType) {
            case "data": return "D";
            case "number": return "N";
            case "time": return "T";
        }

        return "D";
    }

    public static ReactGraphRecipe buildFromDataBlockView(DataBlockView v, Connection connection, LUser logged) {

        List<QmReport> qmReports;
        try {
            // Keeps reports whose data object equals the view's name and whose method equals its
            // dispatch name. Any exception while listing falls back to no matches.
            qmReports = ReportList.getAllReportsAsStream(connection, logged).filter(report -> report.getStDataObject().equals(v.getDoName()) && report.getStMethod().equals(v.dispatchName)).collect(Collectors.toList());
        } catch (Exception e) {
            qmReports = Collections.emptyList();
        }

        ReactGraphRecipe reactGraphRecipe = null;
        // the first matching report is used
        if (qmReports.size()>0) {
            // Stays null when nothing matches.
            reactGraphRecipe = qmReports.get(0).getReactGraphRecipe();
        }

        return reactGraphRecipe;
    }

    /**
     * Chart types are not printed. Every item, the last one included, is followed by " - ".
     */
    public String printRecipe() {
        StringBuilder sb = new StringBuilder();
        sb.append("REACT GRAPH RECIPE\n");

        sb.append("Data Function Types: ");
        for (String dataFunctionType : dataFunctionTypes) {
            sb.append(dataFunctionType + " - ");
        }
        sb.append("\n");

        sb.append("X Column: ");
        sb.append(xColumn);
        sb.append("\n");

        sb.append("Y Columns: ");
        for (String yColumn : yColumns) {
            sb.append(yColumn + " - ");
        }
        sb.append("\n");

        return sb.toString();
    }

    @Override
    public String toString() {
        return "ReactGraphRecipe{" +
                "chartTypes=" + chartTypes +
                ", dataFunctionTypes=" + dataFunctionTypes +
                ", xColumn='" + xColumn + '\'' +
                ", yColumns=" + yColumns +
                '}';
    }
}
