/*
 * Reads typed records from the database "book.pdb" and caches each record's locked bytes the first
 * time it is visited. A record's first byte gives its type. GetRecord scans the records in order
 * and returns the payload after a two-byte header for the first match.
 */
package pelsaTra.vReader_7.zalnorix.vReader.Impl;

import palmPP.Database;
import palmPP.DatabaseRecord;

import pelsaTra.vReader_7.iface.vReader.Book;
import pelsaTra.vReader_7.iface.vReader.Impl.BookImpl;

public class AndroidBook implements BookImpl {

    public AndroidBook(String creatorId) {
        bookdb_.CreateDatabase("book.pdb",1);
        // If the database does not open, the cache array stays null and IsValid returns false.
        if (bookdb_.IsOpened())
        {
            cached_records_ = new cached_record[bookdb_.NumRecords()];
        }
    }
    @Override
    public byte[] GetRecord(Book.RecordTypes recordId){        
        byte[] temp=null;
        // Records are loaded only up to and including the first match, so later calls reuse the
        // cached bytes. Only the first byte is compared with the requested type.
        for (int i = 0; i < bookdb_.NumRecords(); i++) {
            if (cached_records_[i] == null) 
            {                
                cached_records_[i] = new cached_record();
                cached_records_[i].record_ = new DatabaseRecord();
                cached_records_[i].record_.CreateDatabaseRecord();
                DatabaseRecord dr = new DatabaseRecord();
                dr.QueryRecord(bookdb_.native_this, i);            
                cached_records_[i].locked_record_ = dr.Lock();
            }

            if(recordId.i == cached_records_[i].locked_record_[0])
            {
               // The payload skips the first two bytes, so a 10-byte record yields an 8-byte
               // array. If no record matches, the method returns null.
               temp = new byte[cached_records_[i].locked_record_.length-2];
               System.arraycopy(cached_records_[i].locked_record_, 2, temp, 0, temp.length);
               break;
            }
        }

        return temp;
    }

    @Override

    public boolean IsValid() {
        return bookdb_.IsOpened();
    }




    private Database bookdb_= new Database();


    private class cached_record
    {
        public byte []locked_record_;
        public DatabaseRecord record_;
    }
    private cached_record []cached_records_;
}
