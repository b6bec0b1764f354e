/*
 * Builds a section navigation menu as an ordered table of label, link and choice-value rows, then
 * renders it as HTML twice: a wide-screen UIkit navbar and a mobile off-canvas list. Rows come
 * from addChoice, from addChoiceIfKey (which checks a user key first), or from addDescendingMenu,
 * which stops adding after the first missing key once the family changes. addDescendingMenu also
 * sets a flag that makes rendering stop at the active entry. generateQmFlipMenu picks rows from
 * the context's "MENU_section" value, and drawHtml reads the active choice from the context under
 * the menu's name, so all choices must be added before drawHtml is called.
 */
package it.garlevan.app.queuemetrics.html;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;

/** Draws a FlipMenu menu at the top of each section
 */
public class QmFlipMenu
{
  /**
   * Context key that drawHtml reads to find the active choice value; generateQmFlipMenu uses
   * "MENU_main".
   */
  String stName="";
  String stCssClass="";
  /**
   * One row per entry: column 0 is the label, column 1 the link and column 2 the choice value
   * matched against the active value; row order is display order.
   */
  LTable ltMenu= new LTable();
  /**
   * Set by addDescendingMenu and never reset, so any later drawHtml on this instance cuts both
   * lists off after the active row.
   */
  boolean boDescendingMode=false;
  
  public QmFlipMenu(String stName,String stCssClass)
  {
    this.stName=stName;
    this.stCssClass=stCssClass;
  }
  
  public void addChoice(String stLabel,String stLink,String stChoiceValue)
  {
    // Using the current row count as the index appends after all earlier rows; repeated labels or
    // values are not checked and render twice.
    int riga=ltMenu.numRows();
    ltMenu.putS(riga,0,stLabel);
    ltMenu.putS(riga,1,stLink);
    ltMenu.putS(riga,2,stChoiceValue);
  }
  
  /** Adds a choice if the user key is available 
   ** @param user LUser, se ha questa chiave
   ** @param key chiave di permesso necessario
   ** @param stLabel label da assegnare in rimando/rip
   */
  public void addChoiceIfKey(LUser user,String key,String stLabel,String stLink,String stChoiceValue)
  {
    // When the user lacks the key the entry is silently left out, so a menu can end up empty.
    if (user.hasKey(key))
    {
      addChoice(stLabel,stLink,stChoiceValue);
    }
  }
  
  
  /** Menu Descending
   ** Once an entry is missing its key, only the following entries of the same family
   ** are still considered; the first entry of another family ends the menu
   */
  public void addDescendingMenu(LUser user,String [][] choices)
  {
    // Three-state scan: add while keys are present, then after a miss add only same-family entries
    // that pass the key check, then ignore the rest.
    final int INITIAL_ANALYSIS_MODE=1;
    final int FOUND_MISSING_MODE=2;
    final int COMPLETED_MODE=3;
    int stato=INITIAL_ANALYSIS_MODE;
    
    // Placeholder only; FOUND_MISSING_MODE is entered only after this is overwritten with the
    // family of the missing entry, so this value is never compared.
    String stFamilyPrec="-----"; 
    // Set before the loop, so even an empty choices array switches rendering to descending mode.
    boDescendingMode=true;
    
    // Creo le chiavi
    for (int t=0; t<choices.length; t++)
    {
        // Each choice row must hold at least four strings: key, label, link, choice value; a
        // shorter row throws ArrayIndexOutOfBoundsException.
        String stKey=choices[t][0];
        String stLabel=choices[t][1];
        String stLink=choices[t][2];
        String stChoiceValue=choices[t][3];
        String stFamily=getFamily(stChoiceValue);
        
        // There is no case for COMPLETED_MODE, so once it is reached the loop runs on but adds
        // nothing.
        switch(stato)
        {
            case INITIAL_ANALYSIS_MODE:
            {
              if (user.hasKey(stKey)) 
              {
                 addChoice(stLabel,stLink,stChoiceValue);
              }
              else
              {
                // The entry whose key is missing is itself not added; its family becomes the one
                // later entries must match.
                stato=FOUND_MISSING_MODE;
                stFamilyPrec=stFamily;
              }
              break;
            }
            case FOUND_MISSING_MODE:
            {
              // Example: section "Q" values QA, QAR and QARD contain no dot, so their families are
              // the whole values and all differ; if the first key is missing, "QAR" differs from
              // "QA" and the scan completes, leaving no entries.
              if (stFamily.equals(stFamilyPrec))
              {// Ho un sottogruppo
                 if (user.hasKey(stKey))
                 {
                   addChoice(stLabel,stLink,stChoiceValue);
                 }
              }
              else
              {
                // Completion is final: no later entry is added, even one from the recorded family.
                stato=COMPLETED_MODE;
              }
              break;
            }
        }
    }
  }
  
  private String getFamily(String stChoiceValue)
  {
    // The family is the text before the first dot: "C1.x" gives "C1"; a value with no dot, or
    // starting with one such as ".x", is its own family.
    int pos=stChoiceValue.indexOf(".");
    if (pos>0)
    {
        return stChoiceValue.substring(0,pos);
    }
    else
    {
        return stChoiceValue;
    }    
  }
  
  /** Draw the HTML **/
  public String drawHtml(LContext li)
  {
    StringBuffer sb= new StringBuffer();
    // Active choice for this menu; rows are compared with it case-insensitively.
    String stActive=li.getS(stName);
    sb.append("<!-- QmFlipMenu '").append(stName).append("' START -->\n");

    // ----- MAIN MENU -----
    sb.append("<nav class=\"uk-navbar uk-navbar-container uk-visible@s   \" uk-navbar>\n");
    // Wide-screen list; the uk-visible@s class shows it only from the small breakpoint up, while
    // the mobile bar below uses uk-hidden@s.
    sb.append("<ul class=\"uk-navbar-nav    uk-flex-wrap \">\n");

   
    // non mobile
    for (int r=0; r<ltMenu.numRows(); r++)
    {
      String stLabel=ltMenu.getS(r,0);
      String stLink=ltMenu.getS(r,1);
      // Every row that matches is drawn as active, so duplicate choice values would give more than
      // one active item.
      if (ltMenu.getS(r,2).equalsIgnoreCase(stActive))
      {
          sb.append("<li class=\"qm-nav-item-active uk-active \" id=\"selected\"><a href=\"").append(stLink).append("\" title=\"");
          sb.append(stLabel).append("\" ").append("\">").append(stLabel).append("</a></li>\n");
          
          // In descending mode the rows after the active one are dropped, so the menu shows only
          // the steps up to the current page; with payroll rows SR, SL, SD, ES and active SL only
          // SR and SL render.
          if (boDescendingMode) break;
      }
      else
      {
          sb.append("<li class=\"qm-nav-item \" ><a href=\"").append(stLink).append("\" ").append("\" title=\"");
          sb.append(stLabel).append("\" ").append("\">").append(stLabel).append("</a></li>\n");
      }
    }
    sb.append("</ul>");
    sb.append("</nav>");


      
    // ----- MOBILE MENU -----

    sb.append("<!-- mobile bar -->");
    // Sticky mobile bar whose toggle targets #menu-mobile; that id must match the off-canvas div
    // below or the menu button opens nothing.
    sb.append("<div uk-sticky=\"sel-target: .uk-navbar-container; cls-active: uk-navbar-sticky; bottom: #transparent-sticky-navbar\">");
    sb.append(" <nav class=\"uk-navbar uk-navbar-container uk-box-shadow-medium uk-hidden@s uk-navbar-sticky\" id=\"menu\" uk-navbar>");
    sb.append("    <div class=\"uk-navbar-right\">");
    sb.append("      <a class=\"uk-navbar-toggle\" href=\"#\" uk-toggle=\"target: #menu-mobile\">");
    sb.append("         <span class=\"uk-margin-small-left\">Menu\t&nbsp;</span> <span uk-navbar-toggle-icon></span> ");
    sb.append("      </a>");
    sb.append("    </div>");
    sb.append(" </nav>");
    sb.append("</div>");


    sb.append("<!-- mobile offcanvas -->");
    sb.append("<div class=\"uk-offcanvas-content\">");
    // The id here is the target named by the uk-toggle link in the mobile bar above.
    sb.append(" <div id=\"menu-mobile\" uk-offcanvas=\"mode: push; overlay: true; flip: true\">");
    sb.append("   <div class=\"uk-offcanvas-bar\"> ");
    sb.append("     <button class=\"uk-offcanvas-close\" type=\"button\" uk-close></button>");
    sb.append("       <ul class=\"uk-nav uk-nav-default\">");
    // mobile
    for (int r=0; r<ltMenu.numRows(); r++)
    {
      String stLabel=ltMenu.getS(r,0);
      String stLink=ltMenu.getS(r,1);
      // Same matching and truncation rules as the wide-screen loop, so both lists show the same
      // entries.
      if (ltMenu.getS(r,2).equalsIgnoreCase(stActive))
      {
          sb.append("<li class=\"uk-active\" id=\"selected\"><a href=\"").append(stLink).append("\"");
          sb.append(">").append(stLabel).append("</a></li>\n");

          // Same descending-mode cut as the wide-screen list.
          if (boDescendingMode) break;
      }
      else
      {
          sb.append("<li><a href=\"").append(stLink).append("\"");
          sb.append(">").append(stLabel).append("</a></li>\n");
      }
    }

    sb.append("       </ul>");
    sb.append("     </div>");
    sb.append("   </div>");
    sb.append("</div>");

    
    sb.append("<!-- qmflipmenu end -->");
    return sb.toString();
    
  }
  
  /*
   ** Helper method for generating the menu
   */
  public static QmFlipMenu generateQmFlipMenu(LContext li,LUser user,LDecoder dec)
  {

    // The name "MENU_main" is the context key drawHtml later reads to mark the active entry.
    QmFlipMenu fm= new QmFlipMenu("MENU_main","menu1");
    li.getS("MENU_main");
    // Chooses which block of entries is added; an unmatched section leaves at most the home entry.
    String stSection=li.getS("MENU_section");
    
    // Home page
    
    if (user.hasKey("AGENT") || user.hasKey("USER") || user.hasKey("VISITOR") )
    {
      // The last key the user holds wins, so VISITOR beats USER beats AGENT; a user with AGENT and
      // VISITOR gets VISITOR, and since the block needs one of the three, the home entry always
      // passes its check.
      String authLocation="AGENT";
      if (user.hasKey("USER")) authLocation="USER";            
      if (user.hasKey("VISITOR")) authLocation="VISITOR";            
      
      fm.addChoiceIfKey(user,authLocation,dec.k("hdr_home"),"qm_start.do","HO");
    }
    
    // Report screens
    
    if (stSection.equalsIgnoreCase("A"))
    {
      // Every report entry in this section needs the USER key, so a user without it gets only the
      // home entry here.
      fm.addChoiceIfKey(user,"USER",dec.k("hdr_answered"),"qm_res_ans.do","C1");
      fm.addChoiceIfKey(user,"USER",dec.k("hdr_answered_details"),"qm_coda_ok.do","C8");
      fm.addChoiceIfKey(user,"USER",dec.k("hdr_unanswered"),"qm_res_unans.do","C2");
      fm.addChoiceIfKey(user,"USER",dec.k("hdr_unanswered_details"),"qm_coda_ko.do","C9");
      fm.addChoiceIfKey(user,"USER",dec.k("hdr_area"),"qm_area_analysis.do","C7");
      fm.addChoiceIfKey(user,"USER",dec.k("hdr_attempts"),"qm_res_agatt.do","C5");
      fm.addChoiceIfKey(user,"USER",dec.k("hdr_distrib"),"qm_res_distrib.do","C3");
      fm.addChoiceIfKey(user,"USER",dec.k("hdr_agents"),"qm_res_agents.do","C4");
      fm.addChoiceIfKey(user,"USER",dec.k("hdr_outcomes"),"qm_res_outcomes.do","C6");
      fm.addChoiceIfKey(user,"USER",dec.k("hdr_all"),"qm_res_all.do","CA");
    }
    else if (stSection.equalsIgnoreCase("ADYN"))
    {
      // Ends as USER when the user has USER, SSAREPORT when only that key is held, and USER
      // otherwise, in which case every dynamic entry fails its check.
      String authLocation="USER";
      if (user.hasKey("SSAREPORT") || user.hasKey("USER") )
      {
        authLocation="USER";
        if (user.hasKey("USER")) authLocation="USER";
        else authLocation="SSAREPORT";
      }
      
      // Dynamic entries come from a context table: column 0 a label key decoded through FA.dec,
      // column 1 the link, column 2 the choice value.
      LTable lt=li.getLt("MENU_dynamicMenu");
      for (int t=0; t<lt.numRows(); t++)
      {
        fm.addChoiceIfKey(user,authLocation,FA.dec(dec,lt.getS(t,0)),lt.getS(t,1),lt.getS(t,2));
      }
    }
    else if (stSection.equalsIgnoreCase("CL"))
    {
      fm.addChoiceIfKey(user,"USER",dec.k("hdr_answered"),"qm_calllist_coda_ok.do","C1");
      fm.addChoiceIfKey(user,"USER",dec.k("hdr_unanswered"),"qm_calllist_coda_ko.do","C2");
    }   
    else if (stSection.equalsIgnoreCase("E"))
    {
      // Each configuration entry has its own key; the outcomes and features entries both depend on
      // USR_OUTCOME.
      fm.addChoiceIfKey(user,"USRADMIN",dec.k("hdr_users"),"qm_cfg2_users_list.do","EU");
      fm.addChoiceIfKey(user,"USR_QUEUE",dec.k("hdr_queues"),"qm_cfg2_queues_list.do","EQ");
      fm.addChoiceIfKey(user,"USR_AGENT",dec.k("hdr_agents"),"qm_cfg2_agents_list.do","EA");
      fm.addChoiceIfKey(user,"USR_AGROUPS",dec.k("hdr_groups"),"qm_cfg2_agentgroups_list.do","AG");
      fm.addChoiceIfKey(user,"USR_LOCATION",dec.k("hdr_locations"),"qm_cfg2_locations_list.do","LO");
      fm.addChoiceIfKey(user,"USR_OUTCOME",dec.k("hdr_outcomes"),"qm_cfg2_outcomes_list.do","OU");
      fm.addChoiceIfKey(user,"USR_OUTCOME",dec.k("hdr_features"),"qm_cfg2_features_list.do","FE");
      fm.addChoiceIfKey(user,"USR_CALLTAG",dec.k("hdr_tags"),"qm_cfg2_calltags_list.do","CT");
      fm.addChoiceIfKey(user,"USR_PCODE",dec.k("hdr_pauses"),"qm_cfg2_pcodes_list.do","PC");
      fm.addChoiceIfKey(user,"USR_QAEDIT",dec.k("hdr_qa"),"qm_cfg2_qa_forms_list.do","QA");
      fm.addChoiceIfKey(user,"QA_PERF_RULES",dec.k("hdr_performancetrack"),"qm_cfg2_qa_perftrack_rulegroups_list.do","QP");
      fm.addChoiceIfKey(user,"USR_REPORTS_EXPORT_EDIT",dec.k("hdr_exports"),"qm_cfg2_reports_export_list.do","RX");
      fm.addChoiceIfKey(user,"USR_CRONJOBS_EDIT",dec.k("hdr_cronjobs"),"qm_cfg2_cronjobs_list.do","CJ");
      fm.addChoiceIfKey(user,"USR_CUSTOMBLOCKS_EDIT",dec.k("hdr_customblocks"),"qm_cfg2_customblocks_list.do","CBL");
      fm.addChoiceIfKey(user,"USR_CLIENTS_EDIT",dec.k("hdr_clients"),"qm_cfg2_clients_list.do","CL");
      fm.addChoiceIfKey(user,"USR_CASES_EDIT",dec.k("hdr_cases"),"qm_cfg2_cases_list.do","CS");
      fm.addChoiceIfKey(user,"USR_IVR",dec.k("hdr_ivr"),"qm_cfg2_ivr_list.do","IV");
      fm.addChoiceIfKey(user,"USR_CBTS",dec.k("hdr_cbt"),"qm_cfg2_cbts_list.do","CB");
      fm.addChoiceIfKey(user,"USR_DNIS",dec.k("hdr_dnis"),"qm_cfg2_dnis_list.do","DN");
      fm.addChoiceIfKey(user,"USR_SKILLS",dec.k("hdr_skills"),"qm_cfg2_skills_list.do","SK");
      fm.addChoiceIfKey(user,"USR_KNUMBERS",dec.k("hdr_numbers"),"qm_cfg2_known_numbers_list.do","KN");
    } 
    else if (stSection.equalsIgnoreCase("R"))
    {
      fm.addChoiceIfKey(user,"REALTIME",dec.k("hdr_realtime"),"qm_realtime2.do","RO");
      fm.addChoiceIfKey(user,"RTLIVE",dec.k("hdr_live"),"qm_realtime_live.do","RL");
      fm.addChoiceIfKey(user,"BRO_MSG",dec.k("hdr_broadcast"),"qm_broadcast_input_list.do","RB");
    }
    else if (stSection.equalsIgnoreCase("Q"))
    {
      final String AUTHLOC="QA_REPORT";
      // All three rows share QA_REPORT, so the user sees either all of them or none.
      fm.addDescendingMenu(user,new String [][]{ 
            {AUTHLOC,dec.k("hdr_qa"),"qm_qa_report_input.do","QA"}, 
            {AUTHLOC,dec.k("hdr_qa_report"),"qm_qa_report_calc_show.do","QAR"}, 
            {AUTHLOC,dec.k("hdr_qa_details"),"qm_qa_report_detail.do","QARD"}
        });
    }
    else if (stSection.equalsIgnoreCase("G"))
    {
      // Searcher
      fm.addDescendingMenu(user,new String [][]{ 
            {"QA_REPORT",dec.k("qa_menu_grader_search"),"qm_qa_grader_search.do","QAS"} 
            ,{"QA_REPORT",dec.k("qa_menu_grader_report"),"qm_qa_grader_compute_show.do","QAG"}
      });
    }
    else if (stSection.equalsIgnoreCase("PT"))
    {
      fm.addDescendingMenu(user,new String [][]{ 
            {"QA_REPORT",dec.k("qa_menu_perftracker_search"),"qm_qa_perftrack_search.do","QAS"}, 
            {"QA_REPORT",dec.k("qa_menu_perftracker_report"),"qm_qa_perftrack_compute.do","QAG"},
            {"QA_REPORT",dec.k("qa_menu_perftracker_detail"),"qm_qa_perftrack_agent_detail_bytarget.do","QAD"}
        });
    }
    else if (stSection.equalsIgnoreCase("QS"))
    {
      fm.addDescendingMenu(user,new String [][]{ 
            {"QA_REPORT",dec.k("hdr_qa"),"qm_qa_report_input.do","QA"}, 
            {"QA_REPORT",dec.k("hdr_qa_summary"),"qm_qa_summary_calc_show.do","QARS"} 
        });
    }
    else if (stSection.equalsIgnoreCase("QC"))
    {
      // A user with QA_REPORT but not QA_CALREP sees only the first entry; the missing one ends
      // the scan.
      fm.addDescendingMenu(user,new String [][]{ 
            {"QA_REPORT",dec.k("hdr_qa"),"qm_qa_report_input.do","QA"}, 
            {"QA_CALREP",dec.k("hdr_qa_calibration"),"qm_qa_calib_report_show.do","QACR"} 
        });
    }
    else if (stSection.equalsIgnoreCase("TC"))
    {
      fm.addDescendingMenu(user,new String [][]{ 
            {"TASK_PUSH_TC",dec.k("hdr_tc"),"qm_qa_training_coaching.do","PTC"}
        });
    }
    else if (stSection.equalsIgnoreCase("C"))
    {
      fm.addChoiceIfKey(user,"USER",dec.k("hdr_customreports"),"qm_custom_report.do","CR");
    }
    else if (stSection.equalsIgnoreCase("AGAW"))
    {
      fm.addChoiceIfKey(user,"AGAW_ADM",dec.k("hdr_agaw_status"),"qm_agaw_admin.do","ST");
      fm.addChoiceIfKey(user,"AGAW_ADM",dec.k("hdr_agaw_agent"),"qm_agaw_agentview.do","AG");
      fm.addChoiceIfKey(user,"AGAW_ADM",dec.k("hdr_agaw_logs"),"qm_agaw_showlogs.do","LO");
    }
    else if (stSection.equalsIgnoreCase("VSPG"))
    {
      // Offer a "back to page"
       fm.addChoiceIfKey(user,"VISITOR",dec.k("agent_menu_realtime"),"qm_realtime_visitor.do","RO");
    }
    else if (stSection.equalsIgnoreCase("LICOTH"))
    {
       // General licence info
       fm.addChoice(dec.k("menu_user_page"),"qm_user_page.do","UP");
       // The licence-section entries are added with no key check, so every user sees both.
       fm.addChoice(dec.k("menu_licence_page"),"qm_licence.do","LP");
    }
    else if (stSection.equalsIgnoreCase("P"))
    {
      final String AUTHLOC="PAYROLL";
      String [] [] choices;
      // The fourth payroll step depends on the active choice: "EP" shows the pause editor, any
      // other value the session editor.
      if (li.getS("MENU_main").equalsIgnoreCase("EP") )
      {
        choices=new String [][]{ 
              {AUTHLOC,dec.k("prl_menu_search"),"qm_payroll_search.do","SR"}, 
              {AUTHLOC,dec.k("prl_menu_sesslist"),"qm_payroll_report_calc_view.do","SL"}, 
              {AUTHLOC,dec.k("prl_menu_sessdetail"),"qm_payroll_session_detail.do","SD"}, 
              {AUTHLOC,dec.k("prl_menu_editpaus"),"qm_payroll_edit_pause_view.do","EP"} 
        };
      }
      else
      {
        choices=new String [][]{ 
              {AUTHLOC,dec.k("prl_menu_search"),"qm_payroll_search.do","SR"}, 
              {AUTHLOC,dec.k("prl_menu_sesslist"),"qm_payroll_report_calc_view.do","SL"}, 
              {AUTHLOC,dec.k("prl_menu_sessdetail"),"qm_payroll_session_detail.do","SD"}, 
              {AUTHLOC,dec.k("prl_menu_editsess"),"qm_payroll_edit_session_view.do","ES"} 
        };
      }
      fm.addDescendingMenu(user,choices);
    }
    else if (stSection.equalsIgnoreCase("3P"))
    {
      final String AUTHLOC="BATCH_ADM";
      fm.addDescendingMenu(user,new String [][]{ 
            {AUTHLOC,dec.k("expc_exportcalls"),"qm_3p_menu.do","EP"}, 
            {AUTHLOC,dec.k("expc_exportlist"),"qm_3p_export_list.do","EL"},
            {AUTHLOC,dec.k("expc_exportcallist"),"qm_3p_export_calls_list.do","EC"}
      });
    }
    else if (stSection.equalsIgnoreCase("TK"))
    {
      String [] [] choices;
      // Users without TASKS_REP get only the task list and detail steps.
      if (!user.hasKey("TASKS_REP"))
      {
        choices=new String [][]{ 
              {"TASKS",dec.k("tsk_menu_list"),"qm_tasks_list.do?E","TL"}, 
              {"TASKS",dec.k("tsk_menu_tdetail"),"qm_task_detail_view.do","TD"} 
        };
      }
      else
      {
        // When the active choice is "TR" the report-details step follows the report page;
        // otherwise the task list and detail steps follow it.
        if (li.getS("MENU_main").equalsIgnoreCase("TR"))
        {
          choices=new String [][]{
                {"TASKS_REP",dec.k("tsk_menu_reportpage"),"qm_tasks_search.do","TA"},
                {"TASKS_REP",dec.k("tsk_menu_report_details"),"qm_tasks_report_details_view.do","TR"}
          };          
        }
        else
        {
          // Mixed keys: a user with TASKS_REP but not TASKS misses "TL"; "TD" is another family,
          // so only the report page remains.
          choices=new String [][]{
                {"TASKS_REP",dec.k("tsk_menu_reportpage"),"qm_tasks_search.do","TA"},
                {"TASKS",dec.k("tsk_menu_list"),"qm_tasks_list.do?E","TL"},
                {"TASKS",dec.k("tsk_menu_tdetail"),"qm_task_detail_view.do","TD"}
          };
        }
      }
      fm.addDescendingMenu(user,choices);
    }
    else if (stSection.equalsIgnoreCase("PE"))
    {
       // Properties access
       fm.addChoiceIfKey(user,"EDIT_CFG",dec.k("propedit_edit_label"),"qm_props_editor.do","E");
       // Both property entries need EDIT_CFG, so the section is empty without it.
       fm.addChoiceIfKey(user,"EDIT_CFG",dec.k("propedit_explore_label"),"qm_props_editor_wizard.do","W");
    }
    else if (stSection.equalsIgnoreCase("DBTS"))
    {
      // Database inspector
      fm.addChoiceIfKey(user,"USR_DIAGNOSTICS",dec.k("hdr_dbtest_db_inspector"),"dbtest_inspector.do","INSP");
      // View config 
      fm.addChoiceIfKey(user,"USR_DIAGNOSTICS",dec.k("hdr_dbtest_configuration"),"dbtest_viewconfig.do","CFG");
      // AMI command queue status
      fm.addChoiceIfKey(user,"USR_DIAGNOSTICS",dec.k("hdr_dbtest_ami_queue"),"dbtest_ami_queue.do","CMDQ");
      // RAM cache status
      fm.addChoiceIfKey(user,"USR_DIAGNOSTICS",dec.k("hdr_dbtest_ram_cache"),"dbtest_cache.do","CACH");
      // AMI test
      fm.addChoiceIfKey(user,"USR_DIAGNOSTICS",dec.k("hdr_dbtest_ami"),"dbtest_ami_choose.do","AMI");
      // SMTP test
      fm.addChoiceIfKey(user,"USR_DIAGNOSTICS",dec.k("hdr_dbtest_smtp"),"dbtest_smtp.do?N","SMTP");
    }

    
    // The caller renders the result through drawHtml with the same context so the active entry can
    // be found.
    return fm;
    
  }
  
  
}
