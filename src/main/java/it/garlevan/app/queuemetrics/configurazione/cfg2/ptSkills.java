/*
 * Lists, searches, validates and clones rows of the skills table for a paged editor. doRun takes
 * the context, decoder and user from the session, sets the shared environment and hands control to
 * PTProcessVerb. The overrides below are the hooks the inherited editor relies on. PTSelectListSql
 * builds the list query, with an optional text filter. PTValidateRecord checks and normalises the
 * edited fields held in pt_oC before a save. Access requires the USR_SKILLS key.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ptSkills extends CacheAwarePagedTransactor implements TpfProcessorInterface
{
  

  public ptSkills()
  {
    // Registers the editor with the base class. The "TABSKILLS" prefix matches the context keys
    // read in PTValidateRecord, and "skill_id" and "skills" match the id column and table queried
    // in PTSelectListSql. SORTINGS is static, so it is already built when this constructor runs.
    PTSetup(KA.TABELLA_SKILLS, "TABSKILLS", "skill_id", "skills", 30, SORTINGS);
  }

  @Override
  public void doRun(HttpServletRequest request, ServletContext pageContext, Connection conn) 
      throws UserException, OptiLockException,
      TechException
  {
    // The session must already hold the context, decoder and user under these attribute names. The
    // environment is set before PTProcessVerb because the hooks below read pt_oC and pt_conn.
    HttpSession session = request.getSession();
    LContext oC = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder oDec = (LDecoder) session.getAttribute("TPF_DECODER");
    
    PTSetEnvironment( oC, 
                      conn, 
                      (LUser) session.getAttribute("TPF_USER"), 
                      oDec, 
                      LProperties.build(pageContext) );
    
    PTProcessVerb();
  }
  
  /**
   * Each row pairs a sort key with its ascending and descending ORDER BY clauses over columns of
   * skills.
   */
  public static final String[][] SORTINGS = { { "by_code", "ORDER BY sk_code ASC", "ORDER BY sk_code DESC" }, 
      { "by_descr", "ORDER BY sk_descr ASC", "ORDER BY sk_descr DESC" }, 
      { "by_weight", "ORDER BY sk_sort_weight ASC", "ORDER BY sk_sort_weight DESC" }  
    };

  @Override
  public CacheAwarePagedTransactor.EditorLoggingInfo getLoggingConfiguration() {
    return CacheAwarePagedTransactor.EditorLoggingInfo.build(4211,
        4212, "TABSKILLS_sk_descr");
  }
  
  /***
   * This method returns the security keys required for this guy (one or more)
   */
  @Override
  public List<String> requiredSecurityKeys() {
    return Str.iListOf(new String[] { "USR_SKILLS" });
  }
  
  public void PTSelectListSql(String tipoSelect, String sPar) throws TechException
  {
    String sFields = "skill_id, sk_code, sk_descr, sk_sort_weight, key_visible";
    String sSrcTables = "FROM skills  ";
    String sOrderBy = "ORDER BY sk_code ASC";
  
    // A search applies only for the case-insensitive "WithQuery" type and a non-empty term. For
    // example, "sal" matches any row whose code, description, weight or visibility flag contains
    // it, and the list is labelled "Restriction: sal". Otherwise the whole table is listed with an
    // empty label, still sorted by code.
    if (tipoSelect.equalsIgnoreCase("WithQuery") && sPar.length() > 0)
    {
      // The term passes through SQL.quoteString before being placed inside the LIKE literals.
      String sParQuoted = SQL.quoteString(sPar);
  
      sSrcTables = " FROM skills   " + 
          "WHERE ( sk_code like '%" + sParQuoted + "%'  " +
                 "OR sk_descr like '%" + sParQuoted + "%'  " +
                 "OR sk_sort_weight like '%" + sParQuoted + "%'  " +
                 "OR key_visible like '%" + sParQuoted + "%' " +
                 ")";
      PTSetPagedQuery("Restriction: " + sPar, sFields, sSrcTables, sOrderBy);
    }
    else
    {
      PTSetPagedQuery("", sFields, sSrcTables, sOrderBy);
    }
  }

  public void PTCloneThisRecord(int nCodiceRecord) throws TechException,
      UserException
  {
    fixNewRecordName("sk_descr");
  }

  @Override
  public void PTRecordJustCloned(int pt_codice, int pt_codice2)
      throws TechException
  {
    // No need to perform any action on the just cloned record
  }

  @Override
  public void PTValidateRecord() throws TechException, UserException
  {
    // Code and description are trimmed before the empty checks, so a value made only of spaces is
    // rejected.
    String s_skCode = pt_oC.getS("TABSKILLS_sk_code").trim();
    String s_skDesc = pt_oC.getS("TABSKILLS_sk_descr").trim();
    int w = pt_oC.getI("TABSKILLS_sk_sort_weight");
    int skill_id = pt_oC.getI("TABSKILLS_skill_id");
    
    if (s_skCode.length()==0) throw new UserException("Invalid code");
    if (s_skDesc.length()==0) throw new UserException("Invalid description");
    // The record's own id is passed along with the code for the duplicate lookup.
    if (isFieldValueAlreadyPresent(skill_id, "sk_code", s_skCode)) throw new UserException("The skill code you entered is already present.");
    
    // Bounds are inclusive: 0 and 9999 pass, while -1 and 10000 fail.
    if (w < 0 || w > 9999 ) throw new UserException("The sort weight you entered must be between 0 and 9999");
    
    // The code is stored in lower case, so " Sales " is saved as "sales".
    pt_oC.putS("TABSKILLS_sk_code", s_skCode.toLowerCase().trim());
  }

}
