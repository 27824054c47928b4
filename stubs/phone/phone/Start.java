/*
 * Runs Session through JUnitCore so the Robolectric runner stands in for Android. Its play method
 * prints the screen after each command line, except blank or unknown lines, and a failed run
 * prints its traces and exits with status 1.
 */
package phone;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the game on the phone stand-in and plays it from standard input, one command a line:
 * wait S, tap X Y, tap NAME, back, type TEXT, restart. After each it prints what is on the screen.
 */
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {

        @Test
        public void play() throws Exception {
            Phone phone = new Phone();
            System.out.print(phone.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                String[] words = line.trim().split("\\s+", 2);
                String rest = words.length > 1 ? words[1] : "";
                System.out.println("> " + line.trim());
                switch (words[0]) {
                    case "wait":
                        phone.waitSeconds(Float.parseFloat(rest));
                        break;
                    case "tap":
                        String[] xy = rest.split("\\s+");
                        if (xy.length == 2 && xy[0].matches("-?[0-9.]+") && xy[1].matches("-?[0-9.]+"))
                            phone.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                        else if (!phone.tap(rest))
                            System.out.println("  no button " + rest + " on the screen");
                        break;
                    case "back":
                        phone.back();
                        break;
                    case "type":
                        if (!phone.type(rest))
                            System.out.println("  no dialog with a field is open");
                        break;
                    case "restart":
                        phone.restart();
                        break;
                    case "":
                        continue;
                    default:
                        System.out.println("  commands: wait S, tap X Y, tap NAME, back, type TEXT, restart");
                        continue;
                }
                System.out.print(phone.screen());
            }
        }
    }
}
