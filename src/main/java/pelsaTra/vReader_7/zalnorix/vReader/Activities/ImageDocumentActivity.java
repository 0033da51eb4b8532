/*
 * Shows an image document in the inherited web view and lets the user keep one text note per
 * document. setDocumentContent takes the document id from the current navigation entry and hides
 * the paging buttons and the section area. It then loads a small HTML page whose img source is a
 * base64 data URL. setDocumentNotes wires the note button to a dialog that saves or deletes the
 * note and swaps the button icon to match. document_ is assigned only in setDocumentContent, and
 * every note lookup goes through document_.GetId(), so setDocumentContent must run first.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Activities;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;

import pelsaTra.vReader_7.iface.vReader.DocumentNavigationEntry;
import pelsaTra.vReader_7.iface.vReader.ImageDocument;
import pelsaTra.vReader_7.iface.vReader.NavigationStack;
import pelsaTra.vReader_7.zalnorix.vReader.Impl.AndroidNoteDatabase;

import zalnorix.medical.views.R;

public class ImageDocumentActivity extends DocumentActivity {
    /**
     * Set from the current navigation entry in setDocumentContent and read by all the note
     * handlers in setDocumentNotes.
     */
    private ImageDocument document_;

    @Override
    protected void setDocumentContent() {
        // Hides the previous and forward button and the area representing the book divisions, to provide space for the image document
        ImageView prevButton = (ImageView) findViewById(R.id.ImageButtonBack);
        ImageView nextButton = (ImageView) findViewById(R.id.ImageButtonForvard);
        RelativeLayout sectionsLayout = (RelativeLayout) findViewById(R.id.CustomRelativeView01_Document);

        NavigationStack navStack = NavigationStack.GetInstance();
        // The cast requires the top of the navigation stack to be a DocumentNavigationEntry; any
        // other entry type throws ClassCastException here.
        DocumentNavigationEntry entry = (DocumentNavigationEntry) navStack.Current();
        this.document_ = new ImageDocument(entry.document_id_);

        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        sectionsLayout.setVisibility(View.GONE);

        setTitle(document_.GetTitle());

        StringBuilder html = new StringBuilder();
        html.append("<html><head>\n");
        html.append("<meta name=\"viewport\" content=\"width=device-width\"/>\n");
        html.append("<style type=\"text/css\">body{background-color:white;}</style></head>");
        html.append("<body><img src=\"");
        int imageId = document_.GetImageId();
        try {
            // The bytes are decoded as US-ASCII and placed after the base64 marker, so
            // getImageData must yield base64 text, not raw PNG bytes. Every Java platform supports
            // US-ASCII, so the empty catch is not expected to run.
            html.append("data:image/png;base64,\n"
                    + new String(getImageData(imageId), "US-ASCII"));
        } catch (UnsupportedEncodingException ex) {
        }

        html.append("\"></body></html>");

        webview_.loadData(html.toString(), "text/html", "ISO-8859-1");
    }

    @Override
    protected void setDocumentNotes() {
        final ImageView noteButton = (ImageView) findViewById(R.id.ImageButtonNotes);

        // An empty string from getNote means no note is stored. Any other value switches the
        // button to the filled icon when the screen is set up.
        if (!(AndroidNoteDatabase.getNote(document_.GetId()).equals("")))
            //It means that the current document already has a note
            noteButton.setImageResource(R.drawable.notes_full);

        noteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View noteOnClick) {
                final Dialog dialogBox = new Dialog(
                        ImageDocumentActivity.this);
                dialogBox.setContentView(R.layout.vreader_alert_note_layout);
                dialogBox.setTitle("Note");
                dialogBox.setCancelable(true);

                final EditText descriptionView = (EditText) dialogBox
                        .findViewById(R.id.EditTextNote);
                descriptionView.setText(AndroidNoteDatabase.getNote(document_.GetId()));

                Button okButton = (Button) dialogBox
                        .findViewById(R.id.ButtonNoteCustomDialogOk);
                okButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String description = descriptionView.getText()
                                .toString();
                        // Saving empty text deletes the note instead of storing an empty string,
                        // which keeps the empty-means-no-note rule used by the icon checks. Text
                        // of only spaces, such as a single space of length 1, is still saved as a
                        // note.
                        if (description.length() > 0) {
                            AndroidNoteDatabase.setNote(document_.GetId(), description);
                            ((ImageView) noteOnClick)
                                    .setImageResource(R.drawable.notes_full);
                        } else {
                            AndroidNoteDatabase.deleteNote(document_.GetId());
                            ((ImageView) noteOnClick)
                                    .setImageResource(R.drawable.notes);
                        }
                        dialogBox.dismiss();
                    }
                });

                // Closes the dialogBox when Cancel button is pressed.
                Button cancelButton = (Button) dialogBox
                        .findViewById(R.id.customCloseButtonNote);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogBox.dismiss();
                    }
                });
                
                dialogBox.show();
            }
        });

        // If the user clicks on the button in the Notes section, the button will be highlighted, showing
        // that it is being pressed.
        noteButton.setOnTouchListener(new View.OnTouchListener() {
            // On press the icon switches to the selected variant of its current state,
            // notes_selected or notes_full_selected. On release it goes back to the plain variant.
            // The note is re-read each time, so the icon follows what is actually saved.
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (AndroidNoteDatabase.getNote(document_.GetId()).equals(""))
                        ((ImageView) v).setImageResource(R.drawable.notes_selected);
                    else {
                        ((ImageView) v)
                                .setImageResource(R.drawable.notes_full_selected);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (AndroidNoteDatabase.getNote(document_.GetId()).equals(""))
                        ((ImageView) v).setImageResource(R.drawable.notes);
                    else {
                        ((ImageView) v).setImageResource(R.drawable.notes_full);
                    }
                }
                // Returning false leaves the touch unconsumed, so the button's own handling still
                // runs and the click listener can open the note dialog.
                return false;
            }
        });
    }
}
