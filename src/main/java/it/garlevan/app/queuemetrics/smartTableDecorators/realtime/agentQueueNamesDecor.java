/*
 * Renders a cell listing an agent's queues by name rather than by code, and flags differences
 * against a map of the queues expected for each agent. The cell value is split on colons, and each
 * code is decoded through the queue table. A code is marked unknown when the agent's expected set
 * lacks it. Expected queues absent from the cell are listed as missing in the tooltip and
 * signalled with a down-arrow marker; with a null map no queue is flagged.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.tpf.Esc;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * mostra i nomi delle code *decodificati*
 */
public class agentQueueNamesDecor extends InternationalizedDecor {

    /**
     * Queue table read with column 1 as the code and column 0 as the displayed name.
     */
    final LTable ltQ ;
    final String icon ;
    final Map<String, Set<String>> knownQueuesForAgents;
    final int columnOfAgentCode;
    final String cssClassName;

    public agentQueueNamesDecor( LTable Q, String icon,
                                 Map<String, Set<String>> knownQueuesForAgents,
                                 String cssClassName, int columnOfAgentCode) {
        this.ltQ = Q ;
        this.icon = icon ;
        this.knownQueuesForAgents = knownQueuesForAgents;
        this.cssClassName = cssClassName;
        this.columnOfAgentCode = columnOfAgentCode;
    }

    @Override
    public String decorate(LTable lt, int row, int col, String styleWidth) throws TechException {
        String stColaNames = lt.getS(row, col);
        String stQueue = "";
        String stQueueAndMissing = "";

        // fetch known queues for this agent and remove the ones in the list of real queues.
        // as a result we will have a set of queues that are in totalKnownQueues but not in realQueue (missing queues)
        Set<String> totalKnownQueues = fetchKnownQs(lt.getS(row, columnOfAgentCode));

        // Example: for cell "400:401" with expected set {400, 402}, 400's name is shown plainly,
        // 401's is wrapped in rt_unknownQ, and 402 is reported as missing.
        List<String> realQueues = U.split(stColaNames, ":");
        for ( int i = 0; i < realQueues.size(); i++) {
            String realQueue = realQueues.get(i);
            if ( i > 0 )
                stQueue += ", ";

            // remove both tests membership and deletes the entry, so what is left afterwards is
            // the missing set; a code repeated in the cell is therefore unknown on its second
            // occurrence.
            boolean isKnown = totalKnownQueues.remove(realQueue);
            if ( knownQueuesForAgents == null ) {
                isKnown = true;
            }
            stQueue += decodedQueue( realQueue, isKnown );
        }

        // The tooltip text is the visible list without its span tags, plus the missing-queue text.
        stQueueAndMissing = Esc.stripHTMLTags(stQueue);

        // add a special text describing missing queues
        if ( !totalKnownQueues.isEmpty() ) {
            String missingQs =  oLDec.k("realtime_missing_queues") + ": ";
            for (String missingQ : totalKnownQueues) {
                missingQs += decodedQueue( missingQ, true ) + " ";
            }
            stQueueAndMissing += missingQs;
            stQueue += " <span class='rt_missingQ'>&dArr;</span>";
        }

        // riduce la dimensione di testo mantenendo il testo originale nel tooltip
        return
                "<td class='stData " + cssClassName + "' style='width: " + styleWidth +
                        ";' title=\"" + stQueueAndMissing + "\"><div class=\"qm-queue-shrink\">"
                        + stQueue + "</div> </td>\n";
    }

    private String decodedQueue( String realQueue, boolean isKnown ) {
        String decodedQ = "";
        if ( realQueue.equalsIgnoreCase("*ALL*") ) {
            return icon ;
        } else {
            // Decodifica nome coda
            decodedQ = realQueue;
            // Linear, case-insensitive scan in which the first matching row wins; an unmatched
            // code is shown as itself.
            for( int iQ = 0; iQ < ltQ.numRows(); iQ++ ){
                if( ltQ.getS( iQ, 1).equalsIgnoreCase( realQueue ) ){
                    decodedQ = ltQ.getS( iQ, 0 );
                    break;
                }
            }
            // le virgolette doppie diventano singole, per non rompere l'attributo title
            decodedQ = decodedQ.replace("\"", "'");
            decodedQ = escapeHtml(decodedQ);
        }
        if ( !isKnown )
            decodedQ = "<span class='rt_unknownQ'>" + decodedQ + "</span>";
        return decodedQ;
    }

    private static String escapeHtml( String text ) {
        // & is replaced first so the entities produced by the next two replacements are not
        // escaped again.
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }

    private Set<String> fetchKnownQs( String agentCode ) {
        // A fresh copy, so removing entries while decorating never alters the shared map.
        Set<String> knownQueues = new HashSet<String>();
        if ( knownQueuesForAgents != null && knownQueuesForAgents.containsKey(agentCode) ) {
            knownQueues.addAll(knownQueuesForAgents.get(agentCode));
        }

        return knownQueues;
    }

}
