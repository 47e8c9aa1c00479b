/*
 * Stores named blobs in a shared MIDP record store, where each record begins with its name
 * (written by writeUTF) followed by the payload. Callers construct it with a store and a name,
 * call open to find the matching record, then read through getInput or write a new payload through
 * getOutput, and end with close. In write mode the name is put in the buffer before the caller's
 * data, and close saves the whole buffer by updating the matched record or adding a new one.
 */
package bowling;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStream
{
    private RecordStore           store;
    private String                recordName;
    /**
     * Id of the record whose leading name matched, or -1 when open found none and close must add a
     * new record.
     */
    private int                   recordId;
    private boolean               open;
    private boolean               readOnly;
    private DataInputStream       input;
    private DataOutputStream      output;
    /**
     * Holds the name plus the caller's payload in write mode; its bytes become the record on
     * close.
     */
    private ByteArrayOutputStream buffer;

    public RecordStream( RecordStore store, String recordName )
    {
            super();

            if ( store == null )
            {
                    throw new IllegalArgumentException( "store is null" );
            }

            if ( ( recordName == null ) || ( recordName.length() == 0 ) )
            {
                    throw new IllegalArgumentException( "recordName is null or empty" );
            }

            this.store      = store;
            this.recordName = recordName;
    }

    public final boolean close()
    {
            // Returns false without touching the store when not open, so a second close does
            // nothing.
            if ( ! this.open )
            {
                    return false;
            }

            try
            {
                    if ( ! this.readOnly )
                    {
                            this.output.flush();

                            byte[] record = this.buffer.toByteArray();

                            // -1 means no record carries this name yet, so the buffer is appended
                            // as a new record instead of overwriting one.
                            if ( this.recordId == -1 )
                            {
                                    this.store.addRecord( record, 0, record.length );
                            }
                            else
                            {
                                    this.store.setRecord( this.recordId, record, 0, record.length );
                            }
                    }

                    if ( this.input != null )
                    {
                            this.input.close();
                            this.input = null;
                    }

                    if ( this.output != null )
                    {
                            this.output.close();
                            this.output = null;
                    }
            }
            catch ( Exception e )
            {
                    e.printStackTrace();
                    return false;
            }
            finally
            {
                    // Runs even when saving fails, so the stream is marked closed either way and a
                    // later open can start over.
                    this.open = false;
            }

            return true;
    }

    public final DataInputStream getInput()
    {
            // Streams are handed out only between a successful open and close; otherwise callers
            // get null.
            if ( ! this.open )
            {
                    return null;
            }

            return this.input;
    }

    public final DataOutputStream getOutput()
    {
            if ( ! this.open )
            {
                    return null;
            }

            return this.output;
    }

    public final boolean open( boolean readOnly )
    {
            if ( this.open )
            {
                    return false;
            }

            this.readOnly = readOnly;

            try
            {
                    RecordEnumeration re = this.store.enumerateRecords( null, null, false );

                    byte[]                recordBuffer;
                    // Each record is read into this 100-byte scratch buffer, which the
                    // DataInputStream wraps so the leading name can be decoded.
                    ByteArrayInputStream  bis = new ByteArrayInputStream( recordBuffer = new byte[100] );
                    this.input = new DataInputStream( bis );

                    // The name goes first so that the saved record is found by this same scan on a
                    // later open.
                    if ( ! readOnly )
                    {
                            this.buffer = new ByteArrayOutputStream( 128 );
                            this.output = new DataOutputStream( this.buffer );
                            this.output.writeUTF( this.recordName );
                    }

                    this.recordId = -1;

                    // each record starts with its name; look for the one matching recordName
                    while ( re.hasNextElement() )
                    {
                            int    id = re.nextRecordId();
                            int    recordLen = this.store.getRecordSize( id );
                            String rid;

                            // Grows the scratch buffer with 40 bytes to spare when a record does
                            // not fit, e.g. a 150-byte record gets a 190-byte buffer, and rewraps
                            // the stream around the new array.
                            if ( recordLen > recordBuffer.length )
                            {
                                    recordBuffer = new byte[recordLen + 40];
                                    this.input   = new DataInputStream( new ByteArrayInputStream( recordBuffer ) );
                            }
                            this.store.getRecord( id, recordBuffer, 0 );
                            // Rewinds to the start of the buffer, since reading the previous
                            // record's name left the stream partway through.
                            this.input.reset();

                            // On a match the stream is left just past the name, so getInput then
                            // yields the record's payload.
                            if ( ( rid = this.input.readUTF() ).equals( this.recordName ) )
                            {
                                    this.recordId = id;
                                    break;
                            }
                     }
                     re.destroy();
            }
            catch ( Exception e )
            {
                    // Failures during the scan are only printed; the result then depends on
                    // whether a match had already been recorded.
                    e.printStackTrace();
            }

            // Reading needs an existing record, but writing may proceed with recordId -1 and
            // create the record on close.
            if ( ( this.readOnly ) && ( this.recordId == -1 ) )
            {
                    return false;
            }

            this.open = true;

            return true;
    }
}
