/*
 * Collects the action phases of an updates response. Each phase element becomes an ActionPhase
 * with its name and the dry-run flag. It is appended to the list in document order and pushed as
 * the current delegate of the XMLParser. program and property elements are handled as in the hello
 * response. getActionPhases returns the live list, which is filled only once Parse has run.
 */
package zalnorix.bll.netUpdate.Parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import zalnorix.bll.netUpdate.ActionItems.ActionPhase;
import zalnorix.bll.netUpdate.Updater;

public class UpdatesResponse extends ProtocolParser {
    private ArrayList<ActionPhase> actionPhases =  null;

    public UpdatesResponse(byte[] xml, Updater updater) {
        super(xml, updater) ;
        this.actionPhases = new ArrayList<ActionPhase>() ;
    }

    public ArrayList<ActionPhase> getActionPhases(){
        return this.actionPhases;
    }

    public void startElement(XMLParser parser, String uri, String localName, String qName, Attributes attributes) throws SAXException {

        // The nested else chain handles at most one element name per call, in the order program,
        // property, phase.
        if (localName.equals("program")) {
            parser.ProcessProgram(attributes);
        } else {
            if (localName.equals("property")) {
                parser.ProcessProperty(attributes, updater);
            } else {
                if (localName.equals("phase")) {

                    ArrayList<String> keys = new ArrayList<String>();
                    keys.add("name");
                    parser.testAttribute(attributes,  localName, keys);
                    ActionPhase phase = new ActionPhase(attributes.getValue("name"));

                    // The flag is copied when the phase is created, so changing isDryRun after
                    // Parse does not reach phases that already exist.
                    phase.setIsDryRun(isDryRun);
                    actionPhases.add(phase);

                    // The phase becomes the current delegate, and PopDelegate is what restores
                    // this parser as the target of later callbacks.
                    parser.PushDelegate(phase);

                }
            }
        }

        super.startElement(parser, uri, localName, qName,attributes);
    }

}
