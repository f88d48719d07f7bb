/*
 * Fetches a translation document for one language, parses its Rounds and Messages sections into
 * key/value maps and holds the result as a Translations object. requestData records the language,
 * closes any open connection and starts the fetch. onDataReceived parses the reply and swaps it in
 * only when parsing succeeds and the document's language matches the request, then notifies
 * observers and closes the connection. hasTranslations tells callers whether the held data belongs
 * to the last requested language.
 */
package zendalix.live.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import zendalix.live.classes.Translations;
import zendalix.live.communication.FeedConnection;
import zendalix.live.communication.WebServiceListener;
import zendalix.live.communication.eventobject.DataReceivedEvent;
import zendalix.live.communication.eventobject.ErrorEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TranslationsModel extends Observable implements WebServiceListener{

	private FeedConnection fConnection;
	private Translations translations;
	private Context context;
	private Handler handler;
	private String languageCode;
	/**
	 * Sections named anything else in the document are skipped during parsing.
	 */
	private List<String> supportedSections = Arrays.asList(new String[]{"Rounds","Messages"});
	
	public TranslationsModel(Context context){
		this.context   = context;
		this.handler   = new Handler(Looper.getMainLooper());
		this.translations = new Translations();
	}
	
	/**
	 * Stop all web service connections.
	 */
	public void closeConnection()
	{
		if (fConnection != null) {
			try {
				fConnection.closeConnection();
				fConnection = null;
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Perform the request. Parsing will occur after receiving the data.
	 * 
	 * @param language language code
	 */
	public void requestData(String language){
		this.languageCode = language;
		String url = String.format(
				"http://ws.scorefeed.example/LiveScoreSystem/Long/GetFlashLanguageXML.aspx?strLangId=%s&auth=AUTH_KEY_PLACEHOLDER", language);
		
		// Closing the previous connection first means only the newest request can deliver data to
		// this model.
		if(fConnection != null){
			fConnection.closeConnection();
		}
		fConnection = new FeedConnection(context);
		fConnection.addEventListener(this);
		fConnection.initWithUrl(url, 0, false);
		fConnection.startTimer(false);
	}
	
	public boolean hasTranslations(){
		
		// True only when a non-empty language has been requested and the held translations carry
		// that same code; after requesting a new language this stays false until its reply has
		// been parsed.
		if((languageCode != null && !languageCode.equals("")) && (translations != null && languageCode.equals(translations.getLanguageCode()))){
			return true;
		}
		return false;
	}
		
	
	public Translations getTranslations(){
		return translations;
	}
	
	private void displayErrorMessage(final String msg) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context.getApplicationContext(), msg,
						Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Returns null on empty input, on a parse or read error (after a toast), on any other
	 * exception (without a toast), or when the root lang attribute differs from the last requested
	 * language.
	 */
	private Translations parseXML(String data){
		Translations parsed = new Translations();
		
		try {

			if(data == null || data.length()==0){
				throw new IllegalArgumentException("Data model error. No data received.");
			}
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// With this feature on, a document carrying a DOCTYPE fails with a SAXException
				// and so comes back as null; parsers that do not know the feature simply go on
				// without it.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// Feature not supported by this parser
			}
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream is = new ByteArrayInputStream(data.getBytes("UTF-8"));
			Document doc = db.parse(is);
			Element root =doc.getDocumentElement();
			
			String lang = root.getAttribute("lang");
			
			// A reply for a language other than the one requested last is discarded, so a late
			// answer to an earlier request cannot overwrite newer data.
			if(!lang.equals(languageCode)){
				return null;
			}
			parsed.setLanguageCode(lang);
			
			
			NodeList nodes = doc.getElementsByTagName("section");
			Element element = null;
							
			if(nodes != null && nodes.getLength() > 0){
				
				for(int i = 0; i < nodes.getLength();i++){
					element = (Element)nodes.item(i);
					
					String section = element.getAttribute("name");
					
					if(supportedSections.contains(section)){
						
						NodeList nameNodes = element.getElementsByTagName("names");
						NodeList valueNodes = element.getElementsByTagName("values");

						if(nameNodes != null && nameNodes.getLength() > 0 && valueNodes != null && valueNodes.getLength() > 0){
							// Only the first text child of the first names and values elements is
							// read, and each is split on commas.
							String[] names = nameNodes.item(0).getChildNodes().item(0).getNodeValue().split(",");
							String[] values = valueNodes.item(0).getChildNodes().item(0).getNodeValue().split(",");
							
							// Pairs are matched by position: names "R1,R2" and values "Round
							// 1,Round 2" give R1 to Round 1 and R2 to Round 2. If the counts
							// differ, the whole section is skipped, and split drops trailing empty
							// pieces, which can make the counts differ. A repeated name keeps its
							// last value.
							if(names.length == values.length){
								HashMap<String,String> keyVal = new HashMap<String, String>();
								for(int j = 0; j < names.length; j++){
									keyVal.put(names[j], values[j]);
								}
								parsed.addSection(section, keyVal);
							}
						}
					}
				}
				
			}

			return parsed;
		} catch (ParserConfigurationException pce) {
			displayErrorMessage(pce.getMessage());
		} catch (SAXException se) {
			displayErrorMessage(se.getMessage());
		} catch (IOException ioe) {
			displayErrorMessage(ioe.getMessage());
		} catch (IllegalArgumentException iae){
			displayErrorMessage(iae.getMessage());
		}catch (Exception e){

		}
		
		// Reached only when parsing failed; null keeps the translations already held.
		return null;
	}

	@Override
	public void onDataReceived(DataReceivedEvent event) {
		
	    Translations received = parseXML(event.getData());
		if(received != null){
			translations = received;
			setChanged();
			notifyObservers(translations);
		}
	    closeConnection();
	}

	@Override
	public void onError(ErrorEvent event) {

	}
}
