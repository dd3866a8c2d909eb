package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class CoreRulesTest {

    @Test
    public void archiveFindsEachEntryById() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(2);
        out.writeShort(7);
        out.writeShort(3);
        out.writeShort(1000);
        out.writeShort(1);
        out.write(new byte[] {1, 2, 3, 9});

        ResourceArchive archive = new ResourceArchive();
        archive.parse(bytes.toByteArray());

        assertArrayEquals(new byte[] {1, 2, 3}, archive.getEntry(7));
        assertArrayEquals(new byte[] {9}, archive.getEntry(1000));
        assertNull(archive.getEntry(8));
        assertEquals(1, archive.getStream(7).readByte());
    }

    @Test
    public void fixedPointArithmetic() {
        int two = FixedMath.fromInt(2);
        assertEquals(FixedMath.fromInt(6), FixedMath.multiply(two, FixedMath.fromInt(3)));
        assertEquals(FixedMath.fromInt(4), FixedMath.divide(FixedMath.fromInt(8), two));
        assertEquals(FixedMath.fromInt(3), FixedMath.sqrt(FixedMath.fromInt(9)));
        assertEquals(5, FixedMath.abs(-5));
    }
}
