/*
 * Takes full-page browser screenshots as test evidence and, in one variant, uploads them to a
 * server. The two doCaptura methods share a static counter, build a numbered PNG name from it,
 * call capturarEvidencia to save the image, and then increment the counter. capturarEvidencia
 * builds the folder from the RUTAEVIDENCIASNODO property, the planning id and the script name,
 * creating the folder when absent. doCapturaCF then posts the saved file to an HTTP endpoint taken
 * from the configuration. Both doCaptura methods do nothing when rutaCaptura is "N".
 */
package util.screenshots;

import com.Configuracion;
import com.Contexto;
import com.EgeaCom;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;

import ru.yandex.qatools.ashot.AShot;
import ru.yandex.qatools.ashot.Screenshot;
import ru.yandex.qatools.ashot.shooting.ShootingStrategies;

public class ScreenShots {

	
	/**
	 * Shared by both doCaptura methods for every script in this JVM. It starts at 1 and is never
	 * reset here. It is incremented only after capturarEvidencia returns, so a failed capture
	 * reuses the same number.
	 */
	private static int contadorCaptura = 1;
	
	
	
	public static void capturarEvidencia(EgeaCom egea, String nombreScript, String nombreCaptura) throws Exception {
		
		try {
			
			Contexto contexto = egea.getContexto();	
			// The property value is joined to the planning id with no separator added, so it must
			// end in one for the id to become a subfolder.
			String rutaEvidenciasNodo = egea.getPropiedad("RUTAEVIDENCIASNODO", contexto.getIdConfiguracion());
			
			// Comprobamos existencia de directorio de almacenamiento, de no existir lo creamos...
			File dir = new File(rutaEvidenciasNodo+contexto.getIdPlanificacion()+File.separator+nombreScript);
			// mkdirs also creates missing parent folders. Permissions are set only on a folder
			// created by this call.
			if ( ! dir.exists() ) {
				dir.mkdirs();
				dir.setReadable(true);
				dir.setWritable(true);
				dir.setExecutable(true);
			}
	        WebDriver driver  = egea.getDriver();
	        // With no driver, no image is written and no error is raised. doCapturaCF then finds
	        // no file and only logs that.
	        if (driver != null) {
	        JavascriptExecutor js = (JavascriptExecutor) driver; 
	        // The page's pixel ratio, for example "2", becomes "2f" and parses to 2.0. The scaling
	        // strategy uses it so each stitched viewport capture lines up on high-density screens.
	        String scale = js.executeScript("return window.devicePixelRatio;").toString();
	        Screenshot fpScreenshot = new AShot().shootingStrategy(ShootingStrategies
			.viewportPasting(ShootingStrategies.scaling(Float.parseFloat(scale+"f")), 1000))
			.takeScreenshot(driver);
	        try {	       		        	
	            ImageIO.write(fpScreenshot.getImage(), "PNG", new File(
	            		rutaEvidenciasNodo+contexto.getIdPlanificacion()+File.separator+nombreScript+File.separator+nombreCaptura));
	            if (driver != null) {
	            js.executeScript("return document.body.scrollHeight");
	            
	            }
	        } catch (IOException e) { throw e; }
	        }
		
			
		
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}
	
	public static void doCapturaCF(EgeaCom egea, String nombreScript, String rutaCaptura) throws Exception {
		if (! rutaCaptura.equals("N")) {
			Configuracion configuracion = egea.getConfiguracion();
	    	Contexto contexto = egea.getContexto();
	    	
	    	// Preparamos el nombre del fichero captura
	    	String nombreCaptura = nombreScript;
	    	// The counter is zero-padded to four digits so names sort in capture order: 7 gives
	    	// "_0007.png" and 42 gives "_0042.png". From 1000 on, no padding is added, so 1234
	    	// gives "_1234.png".
	    	if (contadorCaptura < 10) {
	    		nombreCaptura = nombreCaptura+"_000"+contadorCaptura+".png";
	    	} else if ((contadorCaptura >= 10) && (contadorCaptura < 100)) {
	    		nombreCaptura = nombreCaptura+"_00"+contadorCaptura+".png";
	    	} else if ((contadorCaptura >= 100) && (contadorCaptura < 1000)) {
	    		nombreCaptura = nombreCaptura+"_0"+contadorCaptura+".png";
	    	} else {
	    		nombreCaptura = nombreCaptura+"_"+contadorCaptura+".png";
	    	}
	    	
	    	ScreenShots.capturarEvidencia(egea, nombreScript, nombreCaptura);
	    	contadorCaptura++;
	    	// This must match the path capturarEvidencia wrote to, or the upload finds no file.
	    	String rutaNodo = egea.getPropiedad("RUTAEVIDENCIASNODO", contexto.getIdConfiguracion())+contexto.getIdPlanificacion()+File.separator+nombreScript+File.separator+nombreCaptura;
			// The server gets the planning id and script name from the query string.
			String url = "http://"+configuracion.getServidor()+":"+configuracion.getPuertoServidor()+configuracion.getEndpointEgea()+"?s=uploadEvidencia" +
					"&idPlanif="+contexto.getIdPlanificacion()+"&script="+nombreScript;

			// Volcamos imagen
			HttpClient httpclient = new DefaultHttpClient();
	        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);   
	        HttpPost httppost = new HttpPost(url);
	        File ficheroCaptura;
	        try {
	        	ficheroCaptura = new File(rutaNodo);
	        	
	        	MultipartEntity mpEntity = new MultipartEntity();
	        	ContentBody contentFile = new FileBody(ficheroCaptura);
	        	// The server reads the image from the part named imagenEvidencia.
	        	mpEntity.addPart("imagenEvidencia", contentFile);
	        	httppost.setEntity(mpEntity);
	        	httpclient.execute(httppost);
	        	
	        } catch (FileNotFoundException e) {
	              	// Only a missing file is logged and ignored. Other failures propagate to the
	              	// caller.
	              	System.out.println("Captura de la evidencia no encontrada: "+rutaNodo);
	        } finally {
	        	// Runs whether execute succeeds or throws, so the client's connections are always
	        	// released.
	        	httpclient.getConnectionManager().shutdown();
	        }
		}
	}

	
	/**
	 * Same naming and capture as doCapturaCF, but the image stays only in the node's local folder.
	 */
	public static void doCapturaSF(EgeaCom egea, String nombreScript, String rutaCaptura) throws Exception {
		if (! rutaCaptura.equals("N")) {
			
	    	
	    	// Preparamos el nombre del fichero captura
	    	String nombreCaptura = nombreScript;
	    	if (contadorCaptura < 10) {
	    		nombreCaptura = nombreCaptura+"_000"+contadorCaptura+".png";
	    	} else if ((contadorCaptura >= 10) && (contadorCaptura < 100)) {
	    		nombreCaptura = nombreCaptura+"_00"+contadorCaptura+".png";
	    	} else if ((contadorCaptura >= 100) && (contadorCaptura < 1000)) {
	    		nombreCaptura = nombreCaptura+"_0"+contadorCaptura+".png";
	    	} else {
	    		nombreCaptura = nombreCaptura+"_"+contadorCaptura+".png";
	    	}
	    	
	    	ScreenShots.capturarEvidencia(egea, nombreScript, nombreCaptura);
	    	contadorCaptura++;
	    	
		}
	}
}
