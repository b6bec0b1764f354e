package it.garlevan.app.queuemetrics.smartTableDecorators.markers;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
     * Crea il link per la cancellazione.
     * richiede due valori di rigo
     * -> la colonna decorata, che contiene l'id del record
     * -> optilockCol, che contiene l'optilock
     * Se non abilitato, il link resta vuoto.
     */
    public class MarkerDeleteDecor  extends InternationalizedDecor {

        private int optilockCol = 0;
        private boolean enabled = false;

        public MarkerDeleteDecor(int optilockCol, boolean enabled){
            this.optilockCol = optilockCol;
            this.enabled = enabled;
        }

        @Override
        public String decorate(LTable lt, int row, int col, String styleWidth) throws TechException {
            String stIconName = "";
            // When disabled, the href stays empty, so the trash icon is still drawn but calls
            // nothing.
            if (enabled) {
                // Both values are read as integers, so only numbers reach the quoted deleteTag
                // arguments.
                int id = lt.getI(row, col);
                int optilock = lt.getI(row, optilockCol);
                stIconName = "javascript:deleteTag('" + id + "','" + optilock + "')";
            }
            return
                    "  <td class='stData delete-tag' style='width: " + styleWidth + ";'><a href=\"" +
                            stIconName + "\" uk-icon=\"icon: trash\"></a></td>\n";
        }
    }
