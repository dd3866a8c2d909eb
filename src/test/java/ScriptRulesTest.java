/*
 * Tests the script interpreter's rules: each test writes script lines into a temp file, compiles
 * them with MakeData into an archive, loads stream 1 into a fresh ScriptEngine and executes it
 * from action 0. Results are read back as ScriptValues from the variables the scripts store with
 * setVar.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameData;
import unnamed.GameHarness;
import unnamed.ItemList;
import unnamed.ResourceArchive;
import unnamed.ScriptEngine;
import unnamed.ScriptValue;

/** The script interpreter's rules, on scripts compiled by the project's own writer (tools/MakeData.java). */
public class ScriptRulesTest {
    @BeforeClass
    public static void start() {
        // The game harness is started once, before any test runs.
        GameHarness.launch();
    }

    /** compiles the lines as script 1 and runs them through the game's ScriptEngine */
    private static void run(String... lines) throws Exception {
        File source = File.createTempFile("script", ".txt");
        source.deleteOnExit();
        // The "script 1" header makes the compiled script stream 1, which run then fetches from
        // the archive.
        Files.write(source.toPath(), ("script 1\n" + String.join("\n", lines)).getBytes(StandardCharsets.UTF_8));
        ResourceArchive archive = new ResourceArchive();
        archive.parse(MakeData.scriptArchive(source.getPath()));
        ScriptEngine engine = new ScriptEngine();
        engine.load(archive.getStream(1));
        // Execution starts at action 0 with an empty ItemList.
        engine.execute(new ItemList(), engine.actions, 0);
    }

    /** a variable kept by setVar */
    private static ScriptValue var(String name) {
        return (ScriptValue) GameData.getVariable(name);
    }

    @Test
    public void multiplyAndDivideFirstThenLeftToRight() throws Exception {
        // 20 / 4 - 2 * 2 gives 5 - 4 = 1, and 10 - 4 - 1 gives 5, so subtraction runs from left to
        // right.
        run("setVar(\"p1\", 2 + 3 * 4)", "setVar(\"p2\", (2 + 3) * 4)", "setVar(\"p3\", 10 - 4 + 1)", "setVar(\"p4\", 20 / 4 - 2 * 2)", "setVar(\"p5\", 10 - 4 - 1)");
        assertEquals(14, var("p1").intValue);
        assertEquals(20, var("p2").intValue);
        assertEquals(7, var("p3").intValue);
        assertEquals(1, var("p4").intValue);
        assertEquals(5, var("p5").intValue);
    }

    @Test
    public void andBeforeOr() throws Exception {
        // true || (false && false) is true, which shows && is applied before ||.
        run("setVar(\"l1\", true || false && false)", "setVar(\"l2\", 1 < 2 && 3 > 4)", "setVar(\"l3\", 1 > 2 || 2 + 1 == 3)");
        assertTrue(var("l1").boolValue);
        assertFalse(var("l2").boolValue);
        assertTrue(var("l3").boolValue);
    }

    @Test
    public void comparisonsOfArithmetic() throws Exception {
        // With n = 4, n * 2 >= 8 is true and n - 1 <= 2 (3 <= 2) is false.
        run("var n = 4", "setVar(\"c1\", n * 2 >= 8)", "setVar(\"c2\", n != 4)", "setVar(\"c3\", n - 1 <= 2)");
        assertTrue(var("c1").boolValue);
        assertFalse(var("c2").boolValue);
        assertFalse(var("c3").boolValue);
    }

    @Test
    public void stringsJoinWithNumbers() throws Exception {
        // The number is turned into text and joined with the strings, giving "第7章".
        run("var n = 7", "setVar(\"s\", \"第\" + n + \"章\")");
        assertEquals("第7章", var("s").toString());
    }

    @Test
    public void falseConditionJumpsToElse() throws Exception {
        // With n = 3, n > 5 is false, so only the else branch runs and stores 2.
        run("var n = 3", "if n > 5", "setVar(\"branch\", 1)", "else", "setVar(\"branch\", 2)", "end");
        assertEquals(2, var("branch").intValue);
    }

    @Test
    public void functionTakesItsParameters() throws Exception {
        // Function 500 takes a and b; calling 500(4, 2) returns 4 * 10 + 2 = 42.
        run("function 500 a b", "return a * 10 + b", "endfunction", "setVar(\"f\", 500(4, 2))");
        assertEquals(42, var("f").intValue);
    }
}
