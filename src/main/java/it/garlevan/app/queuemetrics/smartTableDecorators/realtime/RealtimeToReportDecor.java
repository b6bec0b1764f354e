package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.dynPage.DirectLinkCoder;
import it.garlevan.app.queuemetrics.smartTableDecorators.IconLib;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.HashMap;
import java.util.Map;

/** Crea il link per andare ai report realtime,
 *  passando i parametri presi dalle colonne (filterByColumn)
 *  e quelli a valore fisso (filterByValue).
 */

public class RealtimeToReportDecor extends InternationalizedDecor {

    private final Map<String,Integer> filterByColumn = new HashMap<String, Integer>();
    private final Map<String,String> filterByValue = new HashMap<String, String>();
    boolean checkByQueueVisibility = false;
    private LTable queueInfo = null;
    private String defaultQueueId = "";
    private int queueCol = -1;
    private int enableByValueCol = -1;
    private String  enableByValueDisVal  = "";


    /**
     * Passa informazioni sulle code -> la tabella deve avere
     * nome coda e code della coda
     * @param queueInfo
     * @param queueCol
     * @param defaultQueueId - valore usato se la colonna della coda e' vuota
     */
    public RealtimeToReportDecor addQueueListInfo( LTable queueInfo, int queueCol, String defaultQueueId )
    {
        // queueInfo is searched through FA.getQueueRow, and column 2 of the matching row is taken
        // as the queue id.
        this.queueInfo = queueInfo ;
        this.defaultQueueId = defaultQueueId ;
        this.queueCol = queueCol;
        return this;
    }

    /**
     * Abilito il controllo sulla coda
     */
    public RealtimeToReportDecor enableCheckByQueue()
    {
        this.checkByQueueVisibility = true;
        return this;
    }

    /**
     * Abilito il controllo visibilita su una colonna
     */
    public RealtimeToReportDecor enableCheckByColumnValue( int enableByValueCol, String enableByValueDisVal )
    {
        this.enableByValueCol = enableByValueCol;
        this.enableByValueDisVal = enableByValueDisVal;
        return this;
    }

    /**
     * Metodo di tipo builder per fingere array associativi:
     * associa un parametro del report alla colonna da cui prenderlo
     */
    public RealtimeToReportDecor filterByColumn( String ReportCode, int columnToPick )
    {
        filterByColumn.put( ReportCode, columnToPick );
        return this;
    }

    /**
     * Metodo di tipo builder per fingere array associativi
     * Permette di filtrare per un valore predeterminato, es "today"
     */
    public RealtimeToReportDecor filterByValue( String ReportCode, String value )
    {
        filterByValue.put( ReportCode, value );
        return this;
    }



    @Override
    public String decorate(LTable lt, int row, int col, String styleWidth) throws TechException {
        String stAction = "";

        // Carico eventuale coda corrispondente
        String queueId = searchQueueId(lt, row);

        // The cell stays empty when queue checking is on and no queue id was resolved, or when the
        // enabling column holds exactly the disabling value.
        if( (checkByQueueVisibility && queueId.isEmpty())
            ||
                (enableByValueCol != -1 && enableByValueDisVal.compareTo( lt.getS(row, enableByValueCol) ) == 0 )
                ){
        } else {
            // Each cell gets its own coder, so no parameter of an earlier row stays in the link.
            DirectLinkCoder dlcCoda = new DirectLinkCoder();
            // Iter 1: mi riempie tutti i parametri che trova
            for (String sKeys : this.filterByColumn.keySet()){
                // Parameters are visited in HashMap key order, which is unspecified.
                String stC = lt.getS(row, this.filterByColumn.get(sKeys));

                // Se e' una coda, la rimappo!!
                if (sKeys.compareTo("CODA_input")==0) {
                    // CODA_input is replaced by the resolved queue id. If none was resolved, the
                    // parameter is left out rather than sent with the raw cell text.
                    if (queueId.isEmpty()){
                        continue;
                    } else {
                        stC = queueId;
                    }
                }
                dlcCoda.addItemByCode(sKeys, stC);
            }

            // Iter 2 : overriding
            for (String sKeys : this.filterByValue.keySet()) {
                String stC = this.filterByValue.get(sKeys);
                dlcCoda.addItemByCode(sKeys, stC);
            }

            stAction = dlcCoda.encodeShort("../reports_realtime_throwaway.do?");
            // window.location.replace swaps the current history entry instead of adding a new one.
            stAction = IconLib.clickIcon("window.location.replace('" + stAction + "');", "/img/icons_silk/report.png", oLDec.k("rt_rep_gotoreports"));
        }

        return
                "  <td class='stData' style='width: " + styleWidth + ";' align=center>" + stAction + "</td>\n";
    }

    /**
     * Cerca la coda che corrisponde al testo
     * @param lt
     * @param row
     * @return "" se non trova la coda - id indice se la trova
     * non dovrebb mai essere nullo
     */
    private String searchQueueId(LTable lt, int row) {
        // Without a queue column no queue is resolved, so queue checking then always hides the
        // link.
        if( queueCol == -1 )
            return "";

        String queueCode = lt.getS( row, queueCol ) ;
        // An empty queue cell returns defaultQueueId as is, without any lookup.
        if( queueCode.isEmpty() )
            return defaultQueueId;

        // A result of -1 means not found. Returning "" then hides the link when queue checking is
        // on.
        int queueIndex = FA.getQueueRow(queueCode, queueInfo);
        if( queueIndex != -1 )
            return queueInfo.getS(queueIndex, 2);
        else
            return "";
    }
}
