/*
 * Holds the settings of a test-execution node as plain string fields, one per setting, grouped by
 * the external tool each set reports to. Values arrive by text key through setPropiedadParametro,
 * which maps an upper-case key to one setter. leerConfiguracion feeds it key=value lines from a
 * UTF-8 file, and leerConfiguracionCF feeds it key=value pairs fetched over HTTP from a server
 * whose address, port and endpoint must already be loaded. getPropiedadParametro is the read-side
 * lookup by key, covering every key the write side knows except the seven server and file keys.
 * All state lives in the instance fields, so each later load overwrites only the keys it carries
 * and leaves the rest as they were.
 */
package com;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import util.http.HTTP;

/**
 * Instances start with every field null. Nothing is filled until a loader or a setter runs, and no
 * value is validated, trimmed or converted when stored.
 */
public class Configuracion {

	private String			servidor;
	private String			puertoServidor;
	private String			endpointEgea;
	/**
	 * rutaRaiz and ficheroContexto are handed to Contexto in leerConfiguracionCF to get the
	 * configuration id, while ficheroDatos and ficheroScripts are not read by any method in this
	 * class. All seven can be set by key, but getPropiedadParametro has no case for them and
	 * returns an empty string.
	 */
	private String			rutaRaiz;
	private String			ficheroContexto;
	private String			ficheroDatos;
	private String			ficheroScripts;
	
	/**
	 * Filled from keys PROXY, PROXYUSER and PROXYPASS. In the field names user and pass come
	 * before "Proxy", while in the keys they come after it.
	 */
	private String			proxy;
	private String			userProxy;
	private String			passProxy;
	
	/**
	 * These switches and choices are kept as raw strings and never turned into booleans here, so
	 * each caller decides how values such as an empty string or lower-case text are read.
	 */
	private String 			gestorCPs;
	private String 			gestorBugs;
	private String 			autoReportResultadoCPs;
	private String 			autoReportResultadoBugs;
	private String 			scriptsYaReportanResultadosCPs;
	private String 			scriptsYaReportanResultadosBugs;
	/**
	 * The two switch methods read and write this field directly instead of through its accessors,
	 * with the same effect.
	 */
	private String 			verboseLibs;
	
	//Valores externos
	//Testlink
	private String			tlUrlTestlink;
	/**
	 * Together with tlUrlTestlink just above, this group is filled from keys URLTESTLINK,
	 * TESTLINK_API_DEVKEY, TLPROYECTO, TLTESTPLAN and TLBUILD. The key for the api key does not
	 * follow the TL prefix.
	 */
	private String			tlApiKey;
	private String			tlProyecto;
	private String			tlTestPlan;
	private String			tlBuild;
	
	//Mantis
	private String			mtUrlMantis;
	/**
	 * Together with mtUrlMantis just above, this group is filled from keys URLMANTIS, USERMT,
	 * PASSMT and PROYECTOMT. The key suffixes here differ from the field prefixes.
	 */
	private String			mtUser;
	private String			mtPass;
	private String			mtProyecto;
	
	//EvidenciasDelNodo
	private String			rutaEvidenciasNodo;
	
	//JIRA
	private String			jrUrl;
	/**
	 * Together with jrUrl just above, this group is filled from URLJIRA, USERJIRA and PASSJIRA for
	 * the connection, and from JRPROYECTO, JRVERSION, JRISSUE and JRCOMPONENTE for the rest.
	 */
	private String			jrUser;
	private String			jrPass;
	private String			jrProyecto;
	private String			jrVersion;
	private String			jrIssue;
	private String			jrComponente;
	
	//Zephyr Scale
	private String 			zpUrl;
	/**
	 * Together with zpUrl just above, this group is filled from URLZEPHYR, USERZEPHYR, PASSZEPHYR,
	 * ZPPROYECTO, ZPCICLO, ZPVERSION and ZPFOLDER.
	 */
	private String 			zpUser;
	private String 			zpPass;
	private String 			zpProyecto;
	private String 			zpCiclo;
	private String 			zpVersion;
	private String 			zpFolder;
	
	//Valores para report test-case a ALM
	private String 			almUrl;
	/**
	 * almProyectoCP is filled from key ALMPROYECTOTL, not from a key ending in CP. almTestSet
	 * comes from TESTSETALM.
	 */
	private String 			almUser;
	private String 			almPass;
	private String 			almDominio;
	private String 			almProyectoCP;
	private String 			almTestSet;
	//Valores para report bugs a ALM
	private String 			almDefectoUrl;
	/**
	 * This bug-report group is stored apart from the test-case group above. Each server, account
	 * and domain can therefore differ between the two. almProyectoBug is filled from key
	 * ALMPROYECTOMT.
	 */
	private String 			almDefectoUser;
	private String 			almDefectoPass;
	private String 			almDefectoDominio;
	private String 			almProyectoBug;
	
	//Valores para report test-case a AZURE DEVOPS
	private String 			azUrl;
	private String 			azUser;
	/**
	 * azToken is filled from key PASSAZURE and azDefectoToken from PASSDEFECTOAZURE. The project
	 * fields come from AZUREPROYECTOTL and AZUREPROYECTOMT, so a search for a PASS or PROYECTO key
	 * leads to differently named fields.
	 */
	private String 			azToken;
	private String 			azProyectoCP;
	private String 			azTestPlan;
	private String 			azRun;
	private String 			azIdRun;
	//Valores para report bugs a AZURE DEVOPS
	private String 			azDefectoUrl;
	private String 			azDefectoUser;
	private String 			azDefectoToken;
	private String 			azProyectoBug;
	
	//Valores para report test-case a OCTANE
	private String 			octUrl;
	private String 			octClientId;
	private String 			octClientSecret;
	/**
	 * The two shared-space fields are filled from keys spelled SHAREDSPACEUIDOCTANE and
	 * SHAREDSPACEUIDDEFECTOOCTANE, with UID in the key but Id in the field.
	 */
	private String 			octSharedSpaceId;
	private String 			octWorkspaceId;
	private String 			octReleaseId;
	private String 			octAppModuleName;
	private String 			octTestSuiteName;
	private String 			octTestName;
	private String 			octSuiteRunName;
	
	//Valores para report bugs a OCTANE
	private String 			octDefectoUrl;
	private String 			octDefectoClientId;
	private String 			octDefectoClientSecret;
	private String 			octDefectoSharedSpaceId;
	private String 			octDefectoWorkspaceId;
	private String 			octDefectoAppModuleName;
	
	//Valores para report test-case a XRAY Server (DC)
	private String 			xrayServerUrl;
	private String 			xrayServerUser;
	private String 			xrayServerPass;
	private String 			xrayServerProject;
	private String 			xrayServerTestPlan;
	/**
	 * Filled from key TESTEXECUTIONXRAYSERVER. The field name is spelled differently from the key,
	 * so searching by one will not find the other.
	 */
	private String 			xrayServerTestExecuction;
	
	//Valores para report test-case a XRAY Cloud
	private String 			xrayCloudUrl;
	/**
	 * In this group the url, client id and secret keys start with XRAYCLOUD, while the project,
	 * test plan and execution keys end with it, for example PROJECTXRAYCLOUD.
	 */
	private String 			xrayCloudClientId;
	private String 			xrayCloudClientSecret;
	private String 			xrayCloudProject;
	private String 			xrayCloudTestPlan;
	private String 			xrayCloudTestExecuction;
	
	//JIRA Cloud
	private String			jrCloudUrl;
	/**
	 * Together with jrCloudUrl just above, this group is filled from URLJIRACLOUD, USERJIRACLOUD,
	 * PASSJIRACLOUD and JRPROYECTOCLOUD.
	 */
	private String			jrCloudUser;
	private String			jrCloudPass;
	private String			jrCloudProyecto;
	
	/**
	 * The accessors below store and return references unchanged, with no copying, trimming or null
	 * checks. Both switch methods go through them for most keys, so any logic added to one also
	 * applies to values loaded from a file or the server.
	 */
	public String getServidor() {
		return servidor;
	}
	public void setServidor(String servidor) {
		this.servidor = servidor;
	}
	
	public String getPuertoServidor() {
		return puertoServidor;
	}
	public void setPuertoServidor(String puertoServidor) {
		this.puertoServidor = puertoServidor;
	}
	
	
	
	
	public String getEndpointEgea() {
		return endpointEgea;
	}
	
	public void setEndpointEgea(String endpointEgea) {
		this.endpointEgea = endpointEgea;
	}
	
	public String getRutaRaiz() {
		return rutaRaiz;
	}
	public void setRutaRaiz(String rutaRaiz) {
		this.rutaRaiz = rutaRaiz;
	}
	public String getFicheroContexto() {
		return ficheroContexto;
	}
	public void setFicheroContexto(String ficheroContexto) {
		this.ficheroContexto = ficheroContexto;
	}
	public String getFicheroDatos() {
		return ficheroDatos;
	}
	public void setFicheroDatos(String ficheroDatos) {
		this.ficheroDatos = ficheroDatos;
	}
	public String getFicheroScripts() {
		return ficheroScripts;
	}
	public void setFicheroScripts(String ficheroScripts) {
		this.ficheroScripts = ficheroScripts;
	}
	public String getProxy() {
		return proxy;
	}
	public void setProxy(String proxy) {
		this.proxy = proxy;
	}
	public String getUserProxy() {
		return userProxy;
	}
	public void setUserProxy(String userProxy) {
		this.userProxy = userProxy;
	}
	
	public String getPassProxy() {
		return passProxy;
	}
	public void setPassProxy(String passProxy) {
		this.passProxy = passProxy;
	}
	
	public String getGestorCPs() {
		return gestorCPs;
	}

	public void setGestorCPs(String gestorCPs) {
		this.gestorCPs = gestorCPs;
	}

	
	public String getGestorBugs() {
		return gestorBugs;
	}

	public void setGestorBugs(String gestorBugs) {
		this.gestorBugs = gestorBugs;
	}
	
	public String getAutoReportResultadoCPs() {
		return autoReportResultadoCPs;
	}

	public void setAutoReportResultadoCPs(String autoReportResultadoCPs) {
		this.autoReportResultadoCPs = autoReportResultadoCPs;
	}

	public String getAutoReportResultadoBugs() {
		return autoReportResultadoBugs;
	}

	public void setAutoReportResultadoBugs(String autoReportResultadoBugs) {
		this.autoReportResultadoBugs = autoReportResultadoBugs;
	}
	
	public String getScriptsYaReportanResultadosCPs() {
		return scriptsYaReportanResultadosCPs;
	}

	public void setScriptsYaReportanResultadosCPs(String scriptsYaReportanResultadosCPs) {
		this.scriptsYaReportanResultadosCPs = scriptsYaReportanResultadosCPs;
	}

	public String getScriptsYaReportanResultadosBugs() {
		return scriptsYaReportanResultadosBugs;
	}

	public void setScriptsYaReportanResultadosBugs(String scriptsYaReportanResultadosBugs) {
		this.scriptsYaReportanResultadosBugs = scriptsYaReportanResultadosBugs;
	}

	public String getVerboseLibs() {
		return verboseLibs;
	}

	public void setVerboseLibs(String verboseLibs) {
		this.verboseLibs = verboseLibs;
	}

	public String getTlUrlTestlink() {
		return tlUrlTestlink;
	}

	public void setTlUrlTestlink(String tlUrlTestlink) {
		this.tlUrlTestlink = tlUrlTestlink;
	}

	public String getTlApiKey() {
		return tlApiKey;
	}

	public void setTlApiKey(String tlApiKey) {
		this.tlApiKey = tlApiKey;
	}

	public String getTlProyecto() {
		return tlProyecto;
	}

	public void setTlProyecto(String tlProyecto) {
		this.tlProyecto = tlProyecto;
	}
	
	public String getTlTestPlan() {
		return tlTestPlan;
	}

	public void setTlTestPlan(String tlTestPlan) {
		this.tlTestPlan = tlTestPlan;
	}
	
	public String getTlBuild() {
		return tlBuild;
	}

	public void setTlBuild(String tlBuild) {
		this.tlBuild = tlBuild;
	}

	public String getMtUrlMantis() {
		return mtUrlMantis;
	}

	public void setMtUrlMantis(String mtUrlMantis) {
		this.mtUrlMantis = mtUrlMantis;
	}

	public String getMtUser() {
		return mtUser;
	}

	public void setMtUser(String mtUser) {
		this.mtUser = mtUser;
	}

	public String getMtPass() {
		return mtPass;
	}

	public void setMtPass(String mtPass) {
		this.mtPass = mtPass;
	}

	public String getMtProyecto() {
		return mtProyecto;
	}

	public void setMtProyecto(String mtProyecto) {
		this.mtProyecto = mtProyecto;
	}

	
	public String getRutaEvidenciasNodo() {
		return rutaEvidenciasNodo;
	}

	public void setRutaEvidenciasNodo(String rutaEvidenciasNodo) {
		this.rutaEvidenciasNodo = rutaEvidenciasNodo;
	}
	
	public String getJrUrl() {
		return jrUrl;
	}

	public void setJrUrl(String jrUrl) {
		this.jrUrl = jrUrl;
	}

	public String getJrUser() {
		return jrUser;
	}

	public void setJrUser(String jrUser) {
		this.jrUser = jrUser;
	}

	public String getJrPass() {
		return jrPass;
	}

	public void setJrPass(String jrPass) {
		this.jrPass = jrPass;
	}

	public String getJrProyecto() {
		return jrProyecto;
	}

	public void setJrProyecto(String jrProyecto) {
		this.jrProyecto = jrProyecto;
	}

	
	public String getJrVersion() {
		return jrVersion;
	}

	public void setJrVersion(String jrVersion) {
		this.jrVersion = jrVersion;
	}
	
	
	public String getJrIssue() {
		return jrIssue;
	}

	public void setJrIssue(String jrIssue) {
		this.jrIssue = jrIssue;
	}
	
	
	public String getJrComponente() {
		return jrComponente;
	}

	public void setJrComponente(String jrComponente) {
		this.jrComponente = jrComponente;
	}
	
	
	//Zephyr Scale
	public String getZpUrl() {
		return zpUrl;
	}

	public void setZpUrl(String zpUrl) {
		this.zpUrl = zpUrl;
	}

	public String getZpUser() {
		return zpUser;
	}

	public void setZpUser(String zpUser) {
		this.zpUser = zpUser;
	}

	
	public String getZpProyecto() {
		return zpProyecto;
	}

	public void setZpProyecto(String zpProyecto) {
		this.zpProyecto = zpProyecto;
	}

	public void setZpCiclo(String zpCiclo) {
		this.zpCiclo = zpCiclo;
	}

	public String getZpCiclo() {
		return zpCiclo;
	}
	
	public String getZpPass() {
		return zpPass;
	}

	public void setZpPass(String zpPass) {
		this.zpPass = zpPass;
	}

	public String getZpVersion() {
		return zpVersion;
	}

	public void setZpVersion(String zpVersion) {
		this.zpVersion = zpVersion;
	}

	public String getZpFolder() {
		return zpFolder;
	}

	public void setZpFolder(String zpFolder) {
		this.zpFolder = zpFolder;
	}
	
	

	public String getAlmUrl() {
		return almUrl;
	}

	public void setAlmUrl(String almUrl) {
		this.almUrl = almUrl;
	}

	public String getAlmUser() {
		return almUser;
	}

	public void setAlmUser(String almUser) {
		this.almUser = almUser;
	}

	public String getAlmPass() {
		return almPass;
	}

	public void setAlmPass(String almPass) {
		this.almPass = almPass;
	}

	public String getAlmDominio() {
		return almDominio;
	}

	public void setAlmDominio(String almDominio) {
		this.almDominio = almDominio;
	}

	public String getAlmProyectoCP() {
		return almProyectoCP;
	}

	public void setAlmProyectoCP(String almProyectoCP) {
		this.almProyectoCP = almProyectoCP;
	}
	
	public String getAlmTestSet() {
		return almTestSet;
	}

	public void setAlmTestSet(String almTestSet) {
		this.almTestSet = almTestSet;
	}
	
	
	//Reportar bug a ALM
	public String getAlmDefectoUrl() {
		return almDefectoUrl;
	}

	public void setAlmDefectoUrl(String almDefectoUrl) {
		this.almDefectoUrl = almDefectoUrl;
	}

	public String getAlmDefectoUser() {
		return almDefectoUser;
	}

	public void setAlmDefectoUser(String almDefectoUser) {
		this.almDefectoUser = almDefectoUser;
	}

	public String getAlmDefectoPass() {
		return almDefectoPass;
	}

	public void setAlmDefectoPass(String almDefectoPass) {
		this.almDefectoPass = almDefectoPass;
	}

	public String getAlmDefectoDominio() {
		return almDefectoDominio;
	}

	public void setAlmDefectoDominio(String almDefectoDominio) {
		this.almDefectoDominio = almDefectoDominio;
	}
	
	public String getAlmProyectoBug() {
		return almProyectoBug;
	}

	public void setAlmProyectoBug(String almProyectoBug) {
		this.almProyectoBug = almProyectoBug;
	}
	
	
	//AZURE
	public String getAzUrl() {
		return azUrl;
	}

	public void setAzUrl(String azUrl) {
		this.azUrl = azUrl;
	}

	public String getAzUser() {
		return azUser;
	}

	public void setAzUser(String azUser) {
		this.azUser = azUser;
	}

	public String getAzToken() {
		return azToken;
	}

	public void setAzToken(String azToken) {
		this.azToken = azToken;
	}

	public String getAzProyectoCP() {
		return azProyectoCP;
	}

	public void setAzProyectoCP(String azProyectoCP) {
		this.azProyectoCP = azProyectoCP;
	}
	
	public String getAzTestPlan() {
		return azTestPlan;
	}

	public void setAzTestPlan(String azTestPlan) {
		this.azTestPlan = azTestPlan;
	}
	
	public String getAzRun() {
		return azRun;
	}

	public void setAzRun(String azRun) {
		this.azRun = azRun;
	}
	
	public String getAzIdRun() {
		return azIdRun;
	}

	public void setAzIdRun(String azIdRun) {
		this.azIdRun = azIdRun;
	}
	
	public String getAzDefectoUrl() {
		return azDefectoUrl;
	}

	public void setAzDefectoUrl(String azDefectoUrl) {
		this.azDefectoUrl = azDefectoUrl;
	}

	public String getAzDefectoUser() {
		return azDefectoUser;
	}

	public void setAzDefectoUser(String azDefectoUser) {
		this.azDefectoUser = azDefectoUser;
	}

	public String getAzDefectoToken() {
		return azDefectoToken;
	}

	public void setAzDefectoToken(String azDefectoToken) {
		this.azDefectoToken = azDefectoToken;
	}
	
	public String getAzProyectoBug() {
		return azProyectoBug;
	}

	public void setAzProyectoBug(String azProyectoBug) {
		this.azProyectoBug = azProyectoBug;
	}
	
	
	//OCTANE
	public String getOctUrl() {
		return octUrl;
	}

	public void setOctUrl(String octUrl) {
		this.octUrl = octUrl;
	}

	public String getOctClientId() {
		return octClientId;
	}

	public void setOctClientId(String octClientId) {
		this.octClientId = octClientId;
	}

	public String getOctClientSecret() {
		return octClientSecret;
	}

	public void setOctClientSecret(String octClientSecret) {
		this.octClientSecret = octClientSecret;
	}

	public String getOctSharedSpaceId() {
		return octSharedSpaceId;
	}

	public void setOctSharedSpaceId(String octSharedSpaceId) {
		this.octSharedSpaceId = octSharedSpaceId;
	}

	public String getOctWorkspaceId() {
		return octWorkspaceId;
	}

	public void setOctWorkspaceId(String octWorkspaceId) {
		this.octWorkspaceId = octWorkspaceId;
	}
	
	public String getOctReleaseId() {
		return octReleaseId;
	}

	public void setOctReleaseId(String octReleaseId) {
		this.octReleaseId = octReleaseId;
	}
	
	public String getOctAppModuleName() {
		return octAppModuleName;
	}

	public void setOctAppModuleName(String octAppModuleName) {
		this.octAppModuleName = octAppModuleName;
	}
	
	public String getOctTestSuiteName() {
		return octTestSuiteName;
	}

	public void setOctTestSuiteName(String octTestSuiteName) {
		this.octTestSuiteName = octTestSuiteName;
	}
	
	public String getOctTestName() {
		return octTestName;
	}

	public void setOctTestName(String octTestName) {
		this.octTestName = octTestName;
	}
	
	public String getOctSuiteRunName() {
		return octSuiteRunName;
	}

	public void setOctSuiteRunName(String octSuiteRunName) {
		this.octSuiteRunName = octSuiteRunName;
	}
	
	//OCTANE-BUG
	public String getOctDefectoUrl() {
		return octDefectoUrl;
	}

	public void setOctDefectoUrl(String octDefectoUrl) {
		this.octDefectoUrl = octDefectoUrl;
	}
	
	public String getOctDefectoClientId() {
		return octDefectoClientId;
	}

	public void setOctDefectoClientId(String octDefectoClientId) {
		this.octDefectoClientId = octDefectoClientId;
	}

	public String getOctDefectoClientSecret() {
		return octDefectoClientSecret;
	}

	public void setOctDefectoClientSecret(String octDefectoClientSecret) {
		this.octDefectoClientSecret = octDefectoClientSecret;
	}

	public String getOctDefectoSharedSpaceId() {
		return octDefectoSharedSpaceId;
	}

	public void setOctDefectoSharedSpaceId(String octDefectoSharedSpaceId) {
		this.octDefectoSharedSpaceId = octDefectoSharedSpaceId;
	}

	public String getOctDefectoWorkspaceId() {
		return octDefectoWorkspaceId;
	}

	public void setOctDefectoWorkspaceId(String octDefectoWorkspaceId) {
		this.octDefectoWorkspaceId = octDefectoWorkspaceId;
	}
	
	public String getOctDefectoAppModuleName() {
		return octDefectoAppModuleName;
	}

	public void setOctDefectoAppModuleName(String octDefectoAppModuleName) {
		this.octDefectoAppModuleName = octDefectoAppModuleName;
	}
	
	
	//Plug-in JIRA
	public String getXrayServerUrl() {
		return xrayServerUrl;
	}
	
	public void setXrayServerUrl(String xrayServerUrl) {
		this.xrayServerUrl = xrayServerUrl;
	}
	
	public String getXrayServerUser() {
		return xrayServerUser;
	}
	
	public void setXrayServerUser(String xrayServerUser) {
		this.xrayServerUser = xrayServerUser;
	}
	
	public String getXrayServerPass() {
		return xrayServerPass;
	}
	
	public void setXrayServerPass(String xrayServerPass) {
		this.xrayServerPass = xrayServerPass;
	}
	
	public String getXrayServerProject() {
		return xrayServerProject;
	}
	
	public void setXrayServerProject(String xrayServerProject) {
		this.xrayServerProject = xrayServerProject;
	}
	
	public String getXrayServerTestPlan() {
		return xrayServerTestPlan;
	}
	
	public void setXrayServerTestPlan(String xrayServerTestPlan) {
		this.xrayServerTestPlan = xrayServerTestPlan;
	}
	
	public String getXrayServerTestExecuction() {
		return xrayServerTestExecuction;
	}
	
	public void setXrayServerTestExecuction(String xrayServerTestExecuction) {
		this.xrayServerTestExecuction = xrayServerTestExecuction;
	}
	
	
	//Plug-in JIRA Cloud
	public String getXrayCloudUrl() {
		return xrayCloudUrl;
	}
	
	public void setXrayCloudUrl(String xrayCloudUrl) {
		this.xrayCloudUrl = xrayCloudUrl;
	}
	
	public String getXrayCloudClientId() {
		return xrayCloudClientId;
	}
	
	public void setXrayCloudClientId(String xrayCloudClientId) {
		this.xrayCloudClientId = xrayCloudClientId;
	}
	
	public String getXrayCloudClientSecret() {
		return xrayCloudClientSecret;
	}
	
	public void setXrayCloudClientSecret(String xrayCloudClientSecret) {
		this.xrayCloudClientSecret = xrayCloudClientSecret;
	}
	
	public String getXrayCloudProject() {
		return xrayCloudProject;
	}
	
	public void setXrayCloudProject(String xrayCloudProject) {
		this.xrayCloudProject = xrayCloudProject;
	}
	
	public String getXrayCloudTestPlan() {
		return xrayCloudTestPlan;
	}
	
	public void setXrayCloudTestPlan(String xrayCloudTestPlan) {
		this.xrayCloudTestPlan = xrayCloudTestPlan;
	}
	
	public String getXrayCloudTestExecuction() {
		return xrayCloudTestExecuction;
	}
	
	public void setXrayCloudTestExecuction(String xrayCloudTestExecuction) {
		this.xrayCloudTestExecuction = xrayCloudTestExecuction;
	}
	
	public String getJrCloudUrl() {
		return jrCloudUrl;
	}

	public void setJrCloudUrl(String jrCloudUrl) {
		this.jrCloudUrl = jrCloudUrl;
	}

	public String getJrCloudUser() {
		return jrCloudUser;
	}

	public void setJrCloudUser(String jrCloudUser) {
		this.jrCloudUser = jrCloudUser;
	}

	public String getJrCloudPass() {
		return jrCloudPass;
	}

	public void setJrCloudPass(String jrCloudPass) {
		this.jrCloudPass = jrCloudPass;
	}

	public String getJrCloudProyecto() {
		return jrCloudProyecto;
	}

	public void setJrCloudProyecto(String jrCloudProyecto) {
		this.jrCloudProyecto = jrCloudProyecto;
	}

	/**
	 * Looks up a value by its exact, case-sensitive key. An unknown key leaves retorno at its
	 * initial empty string, while a known key whose field was never set returns null. For example,
	 * before any load "PROXY" gives null and "proxy" gives an empty string. A null key makes the
	 * String switch throw NullPointerException.
	 */
	public String getPropiedadParametro(String propiedad) throws Exception{
		String retorno="";
		
		switch (propiedad) {
			//Proxy
			case "PROXY"				: retorno=getProxy();break;
			case "PROXYUSER"			: retorno=getUserProxy();break;
			case "PROXYPASS"			: retorno=getPassProxy();break;
			//Parametros extra
			case "GESTORCPS"			: retorno=getGestorCPs();break;
			case "GESTORBUGS"			: retorno=getGestorBugs();break;
			case "AUTOREPORTRESULTADOCPS"			: retorno=getAutoReportResultadoCPs();break;
			case "AUTOREPORTRESULTADOBUGS"			: retorno=getAutoReportResultadoBugs();break;
			case "SCRIPTSYAREPORTANRESULTADOSCPS"			: retorno=getScriptsYaReportanResultadosCPs();break;
			case "SCRIPTSYAREPORTANRESULTADOSBUGS"			: retorno=getScriptsYaReportanResultadosBugs();break;
			case "VERBOSELIBS"			: retorno=verboseLibs;break;
			//Propiedad TESTLINK
			case "TESTLINK_API_DEVKEY"			: retorno=getTlApiKey();break;
			case "URLTESTLINK"			: 		retorno=getTlUrlTestlink();break;
			case "TLPROYECTO"			: 		retorno=getTlProyecto();break;
			case "TLTESTPLAN"			: 		retorno=getTlTestPlan();break;
			case "TLBUILD"				: 		retorno=getTlBuild();break;
			//Propiedades MANTIS
			case "URLMANTIS"			: 		retorno=getMtUrlMantis();break;
			case "USERMT"				: 		retorno=getMtUser();break;
			case "PASSMT"				: 		retorno=getMtPass();break;
			case "PROYECTOMT"			: 		retorno=getMtProyecto();break;
			//Evidencias del nodo
			case "RUTAEVIDENCIASNODO"	: 		retorno=getRutaEvidenciasNodo();break;
			//JIRA
			case "URLJIRA"				: 		retorno=getJrUrl();break;
			case "USERJIRA"				: 		retorno=getJrUser();break;
			case "PASSJIRA"				: 		retorno=getJrPass();break;
			case "JRPROYECTO"			: 		retorno=getJrProyecto();break;
			case "JRVERSION"			: 		retorno=getJrVersion();break;
			case "JRISSUE"				: 		retorno=getJrIssue();break;
			case "JRCOMPONENTE"			: 		retorno=getJrComponente();break;
			//JIRA Cloud
			case "URLJIRACLOUD"			: 		retorno=getJrCloudUrl();break;
			case "USERJIRACLOUD"		: 		retorno=getJrCloudUser();break;
			case "PASSJIRACLOUD"		: 		retorno=getJrCloudPass();break;
			case "JRPROYECTOCLOUD"		: 		retorno=getJrCloudProyecto();break;
			//Zephyr Scale
			case "URLZEPHYR"			: 		retorno=getZpUrl();break;
			case "USERZEPHYR"			: 		retorno=getZpUser();break;
			case "PASSZEPHYR"			: 		retorno=getZpPass();break;
			case "ZPPROYECTO"			: 		retorno=getZpProyecto();break;
			case "ZPCICLO"				: 		retorno=getZpCiclo();break;
			case "ZPVERSION"			: 		retorno=getZpVersion();break;
			case "ZPFOLDER"				: 		retorno=getZpFolder();break;
			//ALM - Report CP
			case "URLALM"				: 		retorno=getAlmUrl();break;
			case "USERALM"				: 		retorno=getAlmUser();break;
			case "PASSALM"				: 		retorno=getAlmPass();break;
			case "DOMINIOALM"			: 		retorno=getAlmDominio();break;
			case "ALMPROYECTOTL"		: 		retorno=getAlmProyectoCP();break;
			case "TESTSETALM"			: 		retorno=getAlmTestSet();break;

			//ALM - Report Bugs
			case "URLDEFECTOALM"			: 		retorno=getAlmDefectoUrl();break;
			case "USERDEFECTOALM"			: 		retorno=getAlmDefectoUser();break;
			case "PASSDEFECTOALM"			: 		retorno=getAlmDefectoPass();break;
			case "DOMINIODEFECTOALM"		: 		retorno=getAlmDefectoDominio();break;
			case "ALMPROYECTOMT"		: 			retorno=getAlmProyectoBug();break;
			
			//AZURE-DEVOPS - Report CP
			case "URLAZURE"				: 		retorno=getAzUrl();break;
			case "USERAZURE"			: 		retorno=getAzUser();break;
			case "PASSAZURE"			: 		retorno=getAzToken();break;
			case "AZUREPROYECTOTL"		: 		retorno=getAzProyectoCP();break;
			case "TESTPLANAZURE"		: 		retorno=getAzTestPlan();break;
			case "AZURERUN"				: 		retorno=getAzRun();break;
			case "AZUREIDRUN"			: 		retorno=getAzIdRun();break;
			//AZURE-DEVOPS - Report Bugs
			case "URLDEFECTOAZURE"			: 		retorno=getAzDefectoUrl();break;
			case "USERDEFECTOAZURE"			: 		retorno=getAzDefectoUser();break;
			case "PASSDEFECTOAZURE"			: 		retorno=getAzDefectoToken();break;
			case "AZUREPROYECTOMT"			: 		retorno=getAzProyectoBug();break;
			
        	//OCTANE - Report CP
			case "URLOCTANE"				: 		retorno=getOctUrl();break;
			case "CLIENTIDOCTANE"			: 		retorno=getOctClientId();break;
			case "CLIENTSECRETOCTANE"		: 		retorno=getOctClientSecret();break;
			case "SHAREDSPACEUIDOCTANE"		: 		retorno=getOctSharedSpaceId();break;
			case "WORKSPACEIDOCTANE"		: 		retorno=getOctWorkspaceId();break;
			case "RELEASEIDOCTANE"			: 		retorno=getOctReleaseId();break;
			case "APPMODULEOCTANE"			: 		retorno=getOctAppModuleName();break;
			case "TESTSUITEOCTANE"			: 		retorno=getOctTestSuiteName();break;
			case "SUITERUNOCTANE"			: 		retorno=getOctSuiteRunName();break;
			//OCTANE - Report Bug
			case "URLDEFECTOOCTANE"			: 		retorno=getOctDefectoUrl();break;
			case "CLIENTIDDEFECTOOCTANE"	: 		retorno=getOctDefectoClientId();break;
			case "CLIENTSECRETDEFECTOOCTANE": 		retorno=getOctDefectoClientSecret();break;
			case "SHAREDSPACEUIDDEFECTOOCTANE": 	retorno=getOctDefectoSharedSpaceId();break;
			case "WORKSPACEIDDEFECTOOCTANE"	: 		retorno=getOctDefectoWorkspaceId();break;
			case "APPMODULEDEFECTOOCTANE"	: 		retorno=getOctDefectoAppModuleName();break;
			
			//XRAY
			case "URLXRAYSERVER"            : 		retorno=getXrayServerUrl();break;
			case "USERXRAYSERVER"           : 		retorno=getXrayServerUser();break;
			case "PASSXRAYSERVER"           : 		retorno=getXrayServerPass();break;
			case "PROJECTXRAYSERVER"        : 		retorno=getXrayServerProject();break;
			case "TESTPLANXRAYSERVER"       : 		retorno=getXrayServerTestPlan();break;
			case "TESTEXECUTIONXRAYSERVER"  : 		retorno=getXrayServerTestExecuction();break;
			
			//Datos de configuracion de plug-in JIRA
			case "XRAYCLOUDURL"             : 		retorno=getXrayCloudUrl();break;
			case "XRAYCLOUDCLIENTID"        : 		retorno=getXrayCloudClientId();break;
			case "XRAYCLOUDCLIENTSECRET"    : 		retorno=getXrayCloudClientSecret();break;
			case "PROJECTXRAYCLOUD"         : 		retorno=getXrayCloudProject();break;
			case "TESTPLANXRAYCLOUD"        : 		retorno=getXrayCloudTestPlan();break;
			case "TESTEXECUTIONXRAYCLOUD"   : 		retorno=getXrayCloudTestExecuction();break;
			

        }     
		
		return retorno;
	}

	
	/**
	 * Routes one key/value pair to its setter by exact, case-sensitive key. Keys with no case are
	 * ignored without error, which lets the loaders pass unrelated lines through. The value is
	 * stored as given, so surrounding spaces, quotes and an empty string all survive, and a later
	 * call with the same key replaces the earlier value. A key with a stray space, such as "PROXY
	 * ", matches nothing and is dropped. A null atributo throws NullPointerException from the
	 * switch.
	 */
	public void setPropiedadParametro(String atributo, String valor){
		
		switch (atributo) {
			// These seven keys exist only on the write side. A server response carrying SERVIDOR
			// or PUERTOSERVIDOR can therefore move the target that leerConfiguracionCF uses on its
			// next call.
			case "SERVIDOR"				: setServidor(valor);break;
			case "PUERTOSERVIDOR"		: setPuertoServidor(valor);break;
			case "ENDPOINTEGEA"			: setEndpointEgea(valor);break;
		    case "RUTARAIZ"				: setRutaRaiz(valor);break;
			case "FICHEROCONTEXTO"		: setFicheroContexto(valor);break;
			case "FICHERODATOS"			: setFicheroDatos(valor);break;
			case "FICHEROSCRIPTS"		: setFicheroScripts(valor);break;
			//Proxy
			case "PROXY"				: setProxy(valor);break;
			case "PROXYUSER"			: setUserProxy(valor);break;
			case "PROXYPASS"			: setPassProxy(valor);break;
			//Parametros extra
			case "GESTORCPS"			: setGestorCPs(valor);break;
			case "GESTORBUGS"			: setGestorBugs(valor);break;
			case "AUTOREPORTRESULTADOCPS"			: setAutoReportResultadoCPs(valor);break;
			case "AUTOREPORTRESULTADOBUGS"			: setAutoReportResultadoBugs(valor);break;
			case "SCRIPTSYAREPORTANRESULTADOSCPS"			: setScriptsYaReportanResultadosCPs(valor);break;
			case "SCRIPTSYAREPORTANRESULTADOSBUGS"			: setScriptsYaReportanResultadosBugs(valor);break;
			case "VERBOSELIBS"			: verboseLibs=valor;break;
			//Propiedad TESTLINK
			case "TESTLINK_API_DEVKEY"			: setTlApiKey(valor);break;
			case "URLTESTLINK"			: 		setTlUrlTestlink(valor);break;
			case "TLPROYECTO"			: 		setTlProyecto(valor);break;
			case "TLTESTPLAN"			: 		setTlTestPlan(valor);break;
			case "TLBUILD"				: 		setTlBuild(valor);break;
			//Propiedades MANTIS
			case "URLMANTIS"			: 		setMtUrlMantis(valor);break;
			case "USERMT"				: 		setMtUser(valor);break;
			case "PASSMT"				: 		setMtPass(valor);break;
			case "PROYECTOMT"			: 		setMtProyecto(valor);break;
			//Evidencias del nodo
			case "RUTAEVIDENCIASNODO"	: 		setRutaEvidenciasNodo(valor);break;
			//JIRA
			case "URLJIRA"				: 		setJrUrl(valor);break;
			case "USERJIRA"				: 		setJrUser(valor);break;
			case "PASSJIRA"				: 		setJrPass(valor);break;
			case "JRPROYECTO"			: 		setJrProyecto(valor);break;
			case "JRVERSION"			: 		setJrVersion(valor);break;
			case "JRISSUE"				: 		setJrIssue(valor);break;
			case "JRCOMPONENTE"			: 		setJrComponente(valor);break;
			//JIRA Cloud
			case "URLJIRACLOUD"			: 		setJrCloudUrl(valor);break;
			case "USERJIRACLOUD"		: 		setJrCloudUser(valor);break;
			case "PASSJIRACLOUD"		: 		setJrCloudPass(valor);break;
			case "JRPROYECTOCLOUD"		: 		setJrCloudProyecto(valor);break;
			//Zephyr Scale
			case "URLZEPHYR"			: 		setZpUrl(valor);break;
			case "USERZEPHYR"			: 		setZpUser(valor);break;
			case "PASSZEPHYR"			: 		setZpPass(valor);break;
			case "ZPPROYECTO"			: 		setZpProyecto(valor);break;
			case "ZPCICLO"				: 		setZpCiclo(valor);break;
			case "ZPVERSION"			: 		setZpVersion(valor);break;
			case "ZPFOLDER"				: 		setZpFolder(valor);break;
			//ALM - Report CP
			case "URLALM"				: 		setAlmUrl(valor);break;
			case "USERALM"				: 		setAlmUser(valor);break;
			case "PASSALM"				: 		setAlmPass(valor);break;
			case "DOMINIOALM"			: 		setAlmDominio(valor);break;
			case "ALMPROYECTOTL"		: 		setAlmProyectoCP(valor);break;
			case "TESTSETALM"			: 		setAlmTestSet(valor);break;
			//ALM - Report Bugs
			case "URLDEFECTOALM"			: 		setAlmDefectoUrl(valor);break;
			case "USERDEFECTOALM"			: 		setAlmDefectoUser(valor);break;
			case "PASSDEFECTOALM"			: 		setAlmDefectoPass(valor);break;
			case "DOMINIODEFECTOALM"		: 		setAlmDefectoDominio(valor);break;
			case "ALMPROYECTOMT"		: 			setAlmProyectoBug(valor);break;
			
			//AZURE-DEVOPS - Report CP
			case "URLAZURE"				: 		setAzUrl(valor);break;
			case "USERAZURE"			: 		setAzUser(valor);break;
			case "PASSAZURE"			: 		setAzToken(valor);break;
			case "AZUREPROYECTOTL"		: 		setAzProyectoCP(valor);break;
			case "TESTPLANAZURE"		: 		setAzTestPlan(valor);break;
			case "AZURERUN"				: 		setAzRun(valor);break;
			case "AZUREIDRUN"			: 		setAzIdRun(valor);break;
			//AZURE-DEVOPS - Report Bug
			case "URLDEFECTOAZURE"			: 		setAzDefectoUrl(valor);break;
			case "USERDEFECTOAZURE"			: 		setAzDefectoUser(valor);break;
			case "PASSDEFECTOAZURE"			: 		setAzDefectoToken(valor);break;
			case "AZUREPROYECTOMT"			: 		setAzProyectoBug(valor);break;
			
			//OCTANE - Report CP
			case "URLOCTANE"				: 		setOctUrl(valor);break;
			case "CLIENTIDOCTANE"			: 		setOctClientId(valor);break;
			case "CLIENTSECRETOCTANE"		: 		setOctClientSecret(valor);break;
			case "SHAREDSPACEUIDOCTANE"		: 		setOctSharedSpaceId(valor);break;
			case "WORKSPACEIDOCTANE"		: 		setOctWorkspaceId(valor);break;
			case "RELEASEIDOCTANE"			: 		setOctReleaseId(valor);break;
			case "APPMODULEOCTANE"			: 		setOctAppModuleName(valor);break;
			case "TESTSUITEOCTANE"			: 		setOctTestSuiteName(valor);break;
			case "SUITERUNOCTANE"			: 		setOctSuiteRunName(valor);break;
			//OCTANE - Report Bug
			case "URLDEFECTOOCTANE"			: 		setOctDefectoUrl(valor);break;
			case "CLIENTIDDEFECTOOCTANE"	: 		setOctDefectoClientId(valor);break;
			case "CLIENTSECRETDEFECTOOCTANE": 		setOctDefectoClientSecret(valor);break;
			case "SHAREDSPACEUIDDEFECTOOCTANE": 	setOctDefectoSharedSpaceId(valor);break;
			case "WORKSPACEIDDEFECTOOCTANE"	: 		setOctDefectoWorkspaceId(valor);break;
			case "APPMODULEDEFECTOOCTANE"	: 		setOctDefectoAppModuleName(valor);break;
			
			//XRAY
			case "URLXRAYSERVER"            : 		setXrayServerUrl(valor);break;
			case "USERXRAYSERVER"           : 		setXrayServerUser(valor);break;
			case "PASSXRAYSERVER"           : 		setXrayServerPass(valor);break;
			case "PROJECTXRAYSERVER"        : 		setXrayServerProject(valor);break;
			case "TESTPLANXRAYSERVER"       : 		setXrayServerTestPlan(valor);break;
			case "TESTEXECUTIONXRAYSERVER"  : 		setXrayServerTestExecuction(valor);break;
			
			//Datos de configuracion de plug-in JIRA
			case "XRAYCLOUDURL"             : 		setXrayCloudUrl(valor);break;
			case "XRAYCLOUDCLIENTID"        : 		setXrayCloudClientId(valor);break;
			case "XRAYCLOUDCLIENTSECRET"    : 		setXrayCloudClientSecret(valor);break;
			case "PROJECTXRAYCLOUD"         : 		setXrayCloudProject(valor);break;
			case "TESTPLANXRAYCLOUD"        : 		setXrayCloudTestPlan(valor);break;
			case "TESTEXECUTIONXRAYCLOUD"   : 		setXrayCloudTestExecuction(valor);break;
		}             
		
	}

	/**
	 * Applies a key=value file in line order, so when a key repeats, the last line wins. Keys
	 * absent from the file keep whatever value they held before the call. A missing path throws
	 * Exception before anything is read or changed.
	 */
	public void leerConfiguracion(String ficheroConf) throws Exception {
		String propiedad = "";
		String[] aux= new String[2];
		String atributo = "";
		String valor = "";
		// The File object serves only for the existence check; the reader below opens the same
		// path again by name.
		File fichero = new File(ficheroConf);

		if (fichero.exists()) {
			// Utilizamos esta forma de fichero para controlar el formato de
			// fichero

			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(ficheroConf), "UTF8"));

			// readLine strips the line terminator, so values carry no trailing newline or carriage
			// return. Reading stops at end of file, when readLine returns null.
			while ((propiedad = br.readLine()) != null) {
				// The limit of 2 splits only at the first '=', so a value may itself contain '='.
				// For example, "TLBUILD=a=b" gives key TLBUILD and value "a=b", and "PROXY=" gives
				// key PROXY with an empty value that is still stored.
				aux=propiedad.split("=", 2);
				// A line with no '=' yields one element and is skipped, which covers blank lines.
				// Commented lines get no special handling: "#PROXY=x" reaches the switch as key
				// "#PROXY" and is ignored only because no case matches it.
				if (aux.length > 1 ) {
					atributo=aux[0];
					valor=aux[1];
					
					setPropiedadParametro(atributo,valor);

				}
			}

			br.close();
		
		} else {
			// The message repeats the path exactly as passed; a relative path is not resolved
			// first.
			throw new Exception("ERROR: file not found " + ficheroConf);
		}
	}
	
	
	
/**
 * Fetches more settings from the configured server and applies them through the same key switch.
 * It relies on state set earlier: rutaRaiz and ficheroContexto locate the context that supplies
 * the configuration id, and servidor, puertoServidor and endpointEgea form the request URL.
 * leerConfiguracion or the matching setters must therefore run first. If those fields are still
 * null, string concatenation puts the text "null" into the URL.
 */
public void leerConfiguracionCF( ) throws Exception {
		
		HTTP http=new HTTP();
		// Both arguments come from this instance's fields, and the context is read before its id
		// is requested.
		Contexto contexto=new Contexto(rutaRaiz,ficheroContexto);
		contexto.readContextoEjecucion();
		String idConfiguracion=contexto.getIdConfiguracion();
		//Ejemplo de respuesta recibida: 
		//SERVIDOR=203.0.113.10:::PUERTOSERVIDOR=80:::FICHEROSCRIPTS=C:\ejecucion\scripts.txt
		
		String respuesta=http.get("http://"+servidor+":"+puertoServidor+endpointEgea+"?s=bulk_getInfoConfiguracion&idconf="+idConfiguracion);
		// The response is a run of key=value pairs joined by ":::". For example, "A=1:::B=2"
		// splits into "A=1" and "B=2", and each piece is then split at its first '=' as in
		// leerConfiguracion.
		String[] info=respuesta.split(":::");
		// At least two segments are needed before anything is applied. A response holding a single
		// pair, such as "PROXY=x", or an empty response yields one segment and changes nothing.
		if (info.length > 1 ) {
			
			String [] parametro= new String[2];
			
			String atributo = "";
			String valor = "";
			
			// Pairs are applied in response order, so a repeated key ends with its last value. A
			// SERVIDOR or PUERTOSERVIDOR pair affects only later calls, not the request already
			// made.
			for (int i=0;i<info.length;i++) {
				parametro=info[i].split("=", 2);
				// Segments without '=' are skipped. Trailing empty segments from a final ":::" are
				// removed by split and never reach this check.
				if (parametro.length>1) {
					atributo=parametro[0];
					valor=parametro[1];
					setPropiedadParametro(atributo,valor);
				}
				
			}
			
			
			
			
		}
	
	}
}
