/*
 * Builds the configuration box of the home page. It creates a box with a localized title and
 * subtitle, adds one link for each permission key the current user holds, and finally narrows the
 * result with the caller's filter. Every link is a QMVERB link whose first parameter is the verb
 * to open and whose second is empty. Links appear in the order the checks run, so reordering the
 * blocks reorders the box.
 */
package ch.garlevan.app.queuemetrics.homepage;

public class ConfigurationInfoBoxGenerator extends GenericInfoBoxGenerator {

    @Override
    public InfoBox createInfoBox(String filter) {
        // oDec.k turns each message key into the text shown; the numeric and boolean arguments are
        // passed to InfoBox as they are.
        InfoBox ib = new InfoBox(InfoBoxType.CONFIGURATION,
                oDec.k("home_configuration_title"),
                oDec.k("home_configuration_subtitle"), 30, false);

        // Each block stands alone: a missing key drops only that one link, so a user holding none
        // of these keys gets a box with no links rather than an error.
        if (this.oU.hasKey("USRADMIN")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_configuration_users"),
                    InfoBoxLinkType.QMVERB,
                    "qm_cfg2_users_list", ""));

        }

        if (this.oU.hasKey("USR_QUEUE")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_configuration_queues"),
                    InfoBoxLinkType.QMVERB,
                    "qm_cfg2_queues_list", ""));

        }

        if (this.oU.hasKey("USR_AGENT")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_configuration_agents"),
                    InfoBoxLinkType.QMVERB,
                    "qm_cfg2_agents_list", ""));

        }

        if (this.oU.hasKey("USR_AGROUPS")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_configuration_groups"),
                    InfoBoxLinkType.QMVERB,
                    "qm_cfg2_agentgroups_list", ""));

        }

        if (this.oU.hasKey("USR_LOCATION")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_configuration_locations"),
                    InfoBoxLinkType.QMVERB,
                    "qm_cfg2_locations_list", ""));

        }

        if (this.oU.hasKey("USR_OUTCOME")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_configuration_outcomes"),
                    InfoBoxLinkType.QMVERB,
                    "qm_cfg2_outcomes_list", ""));

        }

        if (this.oU.hasKey("USR_OUTCOME")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_configuration_features"),
                    InfoBoxLinkType.QMVERB,
                    "qm_cfg2_features_list", ""));

        }

        // The label key, the permission key and the verb name differ in each block, so a new entry
        // must set all three and keep the same pattern: a hasKey check, then addLink with an empty
        // second parameter.
        if (this.oU.hasKey("USR_CALLTAG")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_configuration_tags"),
                    InfoBoxLinkType.QMVERB,
                    "qm_cfg2_calltags_list", ""));

        }

        if (this.oU.hasKey("USR_PCODE")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_configuration_pause_codes"),
                    InfoBoxLinkType.QMVERB,
                    "qm_cfg2_pcodes_list", ""));

        }

        if (this.oU.hasKey("USR_IVR")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_configuration_ivr"),
                    InfoBoxLinkType.QMVERB,
                    "qm_cfg2_ivr_list", ""));

        }

        if (this.oU.hasKey("USR_DNIS")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_configuration_dnis"),
                    InfoBoxLinkType.QMVERB,
                    "qm_cfg2_dnis_list", ""));

        }

        if (this.oU.hasKey("USR_SKILLS")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_configuration_skills"),
                    InfoBoxLinkType.QMVERB,
                    "qm_cfg2_skills_list", ""));

        }

        if (this.oU.hasKey("USR_KNUMBERS")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_configuration_known_numbers"),
                    InfoBoxLinkType.QMVERB,
                    "qm_cfg2_known_numbers_list", ""));

        }
        if (this.oU.hasKey("USR_QAEDIT")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_configuration_qaforms"),
                    InfoBoxLinkType.QMVERB,
                    "qm_cfg2_qa_forms_list", ""));
        }
        if (this.oU.hasKey("USR_CBTS")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_configuration_cbt"),
                    InfoBoxLinkType.QMVERB,
                    "qm_cfg2_cbts_list", ""));
        }
        // Unlike most entries, this one is gated by a key without the USR_ prefix, so it depends
        // on a separate permission from the surrounding ones.
        if (this.oU.hasKey("QA_PERF_RULES")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_configuration_perftracker"),
                    InfoBoxLinkType.QMVERB,
                    "qm_cfg2_qa_perftrack_rulegroups_list", ""));
        }
        
        if (this.oU.hasKey("USR_CRONJOBS_EDIT")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_configuration_scheduled_jobs"),
                    InfoBoxLinkType.QMVERB,
                    "qm_cfg2_cronjobs_list", ""));
        }
        if (this.oU.hasKey("USR_CUSTOMBLOCKS_EDIT")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_configuration_custom_blocks"),
                    InfoBoxLinkType.QMVERB,
                    "qm_cfg2_customblocks_list", ""));
        }
        
        // The verb here, qm_cfg2_reports_export_list, does not follow from the label key
        // home_configuration_export_jobs, so neither can be derived from the other.
        if (this.oU.hasKey("USR_REPORTS_EXPORT_EDIT")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_configuration_export_jobs"),
                    InfoBoxLinkType.QMVERB,
                    "qm_cfg2_reports_export_list", ""));
        }
        if (this.oU.hasKey("USR_CLIENTS_EDIT")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_configuration_clients"),
                    InfoBoxLinkType.QMVERB,
                    "qm_cfg2_clients_list", ""));
        }
        if (this.oU.hasKey("USR_CASES_EDIT")) {
            ib.addLink(new InfoBoxLink(oDec.k("home_configuration_cases"),
                    InfoBoxLinkType.QMVERB,
                    "qm_cfg2_cases_list", ""));
        }
        // Filtering runs once, after every link has been added; a link appended after this call
        // would not pass through the filter.
        ib.filterInfoBox(filter);
        return ib;
    }
}
