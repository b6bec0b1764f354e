/*
 * Lists, searches, validates and clones user accounts, each joined with its class. doRun reads the
 * session objects and passes them to doRunExternal. doRunExternal caches the class list for the
 * search combo, keeps the servlet context and then calls PTProcessVerb. Passwords never sit in the
 * stored record fields: a new one is written after the save through FA.buildLogOn, and a cloned
 * user gets a random one. The loaded record also carries security-key configuration as JSON text.
 * Editing requires the USRADMIN key.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.helper.usradmin.KA;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper.SecKeyConfigParser;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.user.LogOn;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ptUsers extends CacheAwarePagedTransactor implements TpfProcessorInterface
{
  /***
   * Logger for this class
   */
  private static final Logger logger = LoggerFactory.getLogger(ptUsers.class);
  /**
   * Set by doRunExternal. While it is null, PTImproveLoadedRecord skips reading the security-key
   * configuration and leaves both values as "{}".
   */
  private ServletContext context = null;
  
  public ptUsers()
  {
    // The "TABUSERS" prefix matches the context keys used by the validation, load and save hooks.
    PTSetup(KA.TABELLA_USERS, "TABUSERS", "user_id", "arch_users", 30, SORTINGS);
  }

  @Override
  public void doRun(HttpServletRequest request, ServletContext pageContext, Connection conn) 
      throws UserException, OptiLockException,
      TechException
  {
    HttpSession session = request.getSession();
    LContext oC = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder oDec = (LDecoder) session.getAttribute("TPF_DECODER");
    
    // This path lets a caller that already holds these objects run the editor through
    // doRunExternal without a servlet request.
    doRunExternal(oC, conn, (LUser)session.getAttribute("TPF_USER"), oDec, 
        LProperties.build(pageContext), pageContext);
  }

  public void doRunExternal(LContext oC, Connection conn, LUser oUtenteCorrente, LDecoder oDec,
      LProperties oProp, ServletContext pageContext) 
        throws TechException, UserException, OptiLockException
  {  
    // Load the list of classes for the search combo
    this.context = pageContext;
    oC.putLt("ADM2_CLASSI_carica_combo_ricerca", SQL.selectLt(conn, "SELECT id_classe, nome_classe FROM arch_classes ORDER BY nome_classe ") );
    
    // The context field and combo list are set before PTProcessVerb, so they are in place for any
    // hook it reaches.
    PTSetEnvironment(oC, conn, oUtenteCorrente, oDec, oProp );
    
    PTProcessVerb();
  }  
  
  /**
   * Each row maps a sort key to ascending and descending clauses. The U and C aliases must match
   * the FROM clause built in PTSelectListSql.
   */
  public static final String[][] SORTINGS = { 
      { "login", "ORDER BY U.login ASC", "ORDER BY U.login DESC" }, 
      { "abilit", "ORDER BY U.abilitato ASC", "ORDER BY U.abilitato DESC" }, 
      { "mastkey", "ORDER BY U.masterkey ASC", "ORDER BY U.masterkey DESC" },
      { "chiavi", "ORDER BY U.chiavi_utente ASC", "ORDER BY U.chiavi_utente DESC" },
      { "rname", "ORDER BY U.real_name ASC", "ORDER BY U.real_name DESC" },
      { "nclasse", "ORDER BY C.nome_classe ASC", "ORDER BY C.nome_classe DESC" },
      { "email", "ORDER BY U.email ASC", "ORDER BY U.email DESC" },
    };

  @Override
  public CacheAwarePagedTransactor.EditorLoggingInfo getLoggingConfiguration() {
    return CacheAwarePagedTransactor.EditorLoggingInfo.build(4231, 4232, "TABUSERS_login");
  }
  
  /***
   * This method returns the security keys required for this guy (one or more)
   */
  @Override
  public List<String> requiredSecurityKeys() {
    return Str.iListOf(new String[] { "USRADMIN" });
  }
  
  public void PTSelectListSql(String tipoSelect, String sPar) throws TechException
  {
    String sFields = "U.user_id, U.login, U.real_name, U.abilitato, U.classe, U.chiavi_utente, C.nome_classe, U.masterkey, U.email";
    String sSrcTables = "FROM arch_users AS U, arch_classes AS C  ";
    String sOrderBy = "ORDER BY U.login ASC";
  
    // The join condition U.classe = C.id_classe is added in both branches, so a user whose class
    // id has no row in arch_classes is never listed. With a term such as "adm", a row matches when
    // the term appears in the login, real name, class name, class description, class keys, user
    // keys or email.
    if (tipoSelect.equalsIgnoreCase("WithQuery") && sPar.length() > 0)
    {
      String sParQuoted = SQL.quoteString(sPar);
  
      sSrcTables = sSrcTables + 
          " WHERE U.classe = C.id_classe " +
          " AND ( U.login         like '%" + sParQuoted + "%' " +
          "    OR U.real_name     like '%" + sParQuoted + "%' " + 
          "    OR C.nome_classe   like '%" + sParQuoted + "%' " + 
          "    OR C.des_classe    like '%" + sParQuoted + "%' " + 
          "    OR C.chiavi        like '%" + sParQuoted + "%' " + 
          "    OR U.chiavi_utente like '%" + sParQuoted + "%' " +
          "    OR U.email         like '%" + sParQuoted + "%' " +
          "     )";
      PTSetPagedQuery("Restriction: " + sPar, sFields, sSrcTables, sOrderBy);
    }
    else
    {
      sSrcTables = sSrcTables + " WHERE U.classe = C.id_classe ";
      PTSetPagedQuery("", sFields, sSrcTables, sOrderBy);
    }
  }
  
  @Override
  public void PTValidateRecord() throws TechException, UserException
  {
    // Base validation runs first; its checks live in the inherited class.
    super.PTValidateRecord();
    
    int userId = pt_oC.getI("TABUSERS_user_id");
    String sLogin    = pt_oC.getS("TABUSERS_login").trim();
    String sPassword = pt_oC.getS("TABUSERS_password_new").trim();
    String sConfirm  = pt_oC.getS("TABUSERS_password_confirm").trim();
    String sRealName = pt_oC.getS("TABUSERS_real_name").trim();
    
    // A password is required only when userId is 0. Editing user 12 with both password fields
    // blank passes, and PTAfterRecordSaved then leaves the stored password unchanged.
    if (sLogin.length()==0 || (userId==0 && sPassword.length()==0) || sRealName.length()==0)
      throw new UserException("You must enter a Login, a Password and a User name");

    // The comparison happens after trimming, so "abc " and "abc" count as matching.
    if (!sPassword.equals(sConfirm)) throw new UserException("The Password and Confirm Password field do not match");
    
    // The login must not belong to another user, whether the record is created or edited.
    int nNumRecord = U.cint( SQL.selectScalare(pt_conn,
      "SELECT COUNT(*) "+
      "    FROM arch_users  " +
      "  WHERE login = '"+SQL.quoteString(sLogin)+"' AND user_id <> " + userId ) );
    if ( nNumRecord > 0 ) throw new UserException( "The login '"+sLogin+"' is already present. " );
    
    String sChiaviUtente = pt_oC.getS("TABUSERS_chiavi_utente").trim();
    // Line breaks become spaces before the final trim, so "A\r\nB" is stored as "A  B" with two
    // spaces.
    sChiaviUtente = U.subst(U.subst(sChiaviUtente, "\r"," "), "\n"," ").trim();
    pt_oC.putS("TABUSERS_chiavi_utente", sChiaviUtente);
  }

  public void PTCloneThisRecord(int nCodiceRecord) throws TechException,
      UserException
  {
    // This is checked before any field is changed. With a default level of 1 and a minimum of 2,
    // the clone is refused with a TechException.
    if (U.cint(pt_props.getS("pwd.defaultLevel"))<
        U.cint(pt_props.getS("pwd.minAllowedLevel"))) throw new TechException("The password's default level is lower than the minimum password level allowed.");
    
    fixNewRecordName("login");
    fixNewRecordName("real_name");
    // The logon count and last-logon fields are emptied so the copy does not carry the source
    // user's values.
    pt_oC.putS("TABUSERS_n_logon", "");
    pt_oC.putS("TABUSERS_ultimo_logon", "");
  }

  @Override
  public void PTRecordJustCloned(int nCodiceRecord, int nCodiceRecord2)
      throws TechException
  {
    // The copy is given a 40-character random password through the same update clause used for
    // real passwords, so it gets a password no one has entered.
    String sMySecretKey = U.getRandomString(40);
    LogOn.UpdateInsertPasswordSql oPass = FA.buildLogOn(pt_conn, pt_props).updateClause(sMySecretKey);
    
    String sSql = 
        Str.str(new Object[] {"UPDATE arch_users SET ", 
            oPass.updateValsSql(),  
            " WHERE user_id = '"+nCodiceRecord   +"'"});
    SQL.execSql( pt_conn, sSql);
  }
  
  @Override
  public void PTImproveLoadedRecord(int nCodiceRecord) throws TechException, UserException
  {
    // The password fields are cleared on every load, so the form starts blank and a save without a
    // new password leaves the stored one unchanged.
    pt_oC.putS("TABUSERS_password_new", "");
    pt_oC.putS("TABUSERS_password_confirm", "");    
    String jsonKeys = "{}";
    String classesAndKeys = "{}";
    if(this.context != null)
    {
      // Any failure is logged and the editor still opens. A value not yet read stays "{}", so
      // jsonKeys may be loaded while classesAndKeys is not.
      try 
      {
        jsonKeys = SecKeyConfigParser.getSecurityKeyConfigurationFile(this.context, this.pt_oDec);
        classesAndKeys = SecKeyConfigParser.getClassesSecurityKeys(this.pt_conn);
      }
      catch(Throwable th) 
      {
        logger.error("Error reading security key configuration info: \"" + U.stringifyException(th) + "\"");
      }
    }
    
    // Both keys are written even when reading failed, so the editor always receives a value, at
    // worst "{}".
    pt_oC.putS("TABUSERS_keyConfig", jsonKeys);
    pt_oC.putS("TABUSERS_keyClasses", classesAndKeys);
    
  }
  
  @Override
  public void PTAfterRecordSaved(int nCodiceRecord) throws TechException
  {
    // Only a non-empty new password is written. It goes through the LogOn update clause rather
    // than the record's own fields, keyed by the saved record's id.
    String sPassword = pt_oC.getS("TABUSERS_password_new").trim();
    if (sPassword.length()>0)
    {
      LogOn.UpdateInsertPasswordSql oPass = FA.buildLogOn(pt_conn, pt_props).updateClause(sPassword);

      String sSql = 
        Str.str(new Object[] {"UPDATE arch_users SET ", 
            oPass.updateValsSql(),  
            " WHERE user_id = '"+nCodiceRecord   +"'"});
      SQL.execSql( pt_conn, sSql);
    }
  }

}
