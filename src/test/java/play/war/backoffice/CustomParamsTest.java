/*
 * Checks the line CustomParams writes for a saved event: parameters numbered from 1 in first-put
 * order, names and values URL-encoded.
 */
package play.war.backoffice;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The saved-event line that both SDKs' event controllers write. */
public class CustomParamsTest {

    @Test
    public void lineNumbersTypesAndEncodesParameters() {
        CustomParams params = new CustomParams();
        params.putString("a b", "x&y=z\n");
        params.putInteger("i", 7);
        params.putLong("l", 8000000000L);
        params.putDouble("d", 1.5);
        params.putBoolean("b", true);
        params.putString("missing", null);
        params.putInteger("i", 9);

        // Seven puts give five entries: the null value is dropped and the second put of i replaces
        // 7 with 9 at position 2; longs are typed Integer, booleans String.
        assertEquals(5, params.size());
        assertEquals("p1name=a+b&p1type=String&p1value=x%26y%3Dz%0A"
                + "&p2name=i&p2type=Integer&p2value=9"
                + "&p3name=l&p3type=Integer&p3value=8000000000"
                + "&p4name=d&p4type=Double&p4value=1.5"
                + "&p5name=b&p5type=String&p5value=true", params.toEventLine());
    }
}
