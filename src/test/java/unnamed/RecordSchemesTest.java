package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.protocol.TTupleProtocol;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The record structs go through their tagged (standard) and positional (tuple) schemes and come
 * back with the same fields.
 */
public class RecordSchemesTest {
    private static final TProtocolFactory[] PROTOCOLS = {
            new TBinaryProtocol.Factory(), new TTupleProtocol.Factory()};

    @Test
    public void recordsComeBackWithTheirFieldsInBothEncodings() throws Exception {
        for (TProtocolFactory protocol : PROTOCOLS) {
            Record r = new Record();
            r.udi = "udi-1";
            r.lot = "L7";
            r.domainProperties = new DomainProperties();
            r.plastic = true;
            r.setPlasticIsSet(true);
            r.quantity = 12L;
            r.setQuantityIsSet(true);
            r.chipParams = "c";

            Record back = new Record();
            new TDeserializer(protocol).deserialize(back, new TSerializer(protocol).serialize(r));

            assertEquals("udi-1", back.udi);
            assertEquals("L7", back.lot);
            assertTrue(back.isSetDomainProperties());
            assertTrue(back.plastic && back.isSetPlastic());
            assertFalse(back.isSetIc());
            assertEquals(12L, back.quantity);
            assertEquals("c", back.chipParams);
            assertFalse(back.isSetSn());

            Metadata m = new Metadata();
            m.properties = new HashMap<String, Entry>();
            Entry e = new Entry();
            e.name = "n";
            e.setNameSet(true);
            e.ts = 99L;
            e.setTsSet(true);
            e.value = "v";
            m.properties.put("k", e);
            m.version = 3;
            m.checksum = "sum";
            Metadata mb = new Metadata();
            new TDeserializer(protocol).deserialize(mb, new TSerializer(protocol).serialize(m));
            assertEquals(3, mb.version);
            assertEquals("sum", mb.checksum);
            assertEquals("n", mb.properties.get("k").name);
            assertEquals(99L, mb.properties.get("k").ts);
            assertEquals("v", mb.properties.get("k").value);

            Record2 r2 = new Record2();
            r2.snapshots = new HashMap<String, Snapshot>();
            r2.snapshots.put("s", new Snapshot());
            r2.journals = new ArrayList<Journal>();
            r2.journals.add(new Journal());
            r2.checksum = "x";
            Record2 r2b = new Record2();
            byte[] bytes = new TSerializer(protocol).serialize(r2);
            new TDeserializer(protocol).deserialize(r2b, bytes);
            assertEquals(1, r2b.snapshots.size());
            assertEquals(1, r2b.journals.size());
            assertEquals("x", r2b.checksum);
            assertArrayEquals(bytes, new TSerializer(protocol).serialize(r2b));

            TraceEvent t = new TraceEvent();
            t.ts = 5L;
            t.setTsIsSet(true);
            t.context = "ctx";
            t.source = Origin.ALIEN;
            TraceEvent tb = new TraceEvent();
            new TDeserializer(protocol).deserialize(tb, new TSerializer(protocol).serialize(t));
            assertEquals(5L, tb.ts);
            assertEquals("ctx", tb.context);
            assertEquals(Origin.ALIEN, tb.source);
        }
    }

    @Test
    public void aTaggedEntryWithoutItsRequiredTimeIsRejected() throws Exception {
        Entry noTs = new Entry();
        noTs.name = "n";
        // The writer always puts ts out: name (type 11, id 1, length, "n": 8 bytes), ts (type 10,
        // id 2, 8 bytes: 11 bytes), stop. Cutting ts leaves a struct without its required field.
        byte[] bytes = new TSerializer(new TBinaryProtocol.Factory()).serialize(noTs);
        byte[] cut = new byte[bytes.length - 11];
        System.arraycopy(bytes, 0, cut, 0, 3 + 4 + 1);
        cut[cut.length - 1] = 0;
        try {
            new TDeserializer(new TBinaryProtocol.Factory()).deserialize(new Entry(), cut);
            fail("missing ts was accepted");
        } catch (TProtocolException expected) {
            assertTrue(expected.getMessage().contains("'ts'"));
        }
    }
}
