/*
 * Checks the Bulldozer robot in two ways. First it runs a real three-round battle against
 * SittingDuck and checks the winner's results. Then it calls onScannedRobot directly on a robot
 * whose peer is a dynamic proxy. The proxy records the first argument of each peer call, keyed by
 * method name, so the tests can read back what one scan set.
 */
package conscience;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.*;
import org.junit.Test;
import robocode.*;
import robocode.control.*;
import robocode.control.events.*;
import robocode.robotinterfaces.peer.IAdvancedRobotPeer;

public class BulldozerTest {

    @Test
    public void beatsSittingDuckWithBulletsAndRams() {
        RobocodeEngine engine = new RobocodeEngine(new File("target"));
        // A one-element array lets the anonymous listener hand the result back to this method.
        BattleResults[] results = new BattleResults[1];
        engine.addBattleListener(new BattleAdaptor() {
            public void onBattleCompleted(BattleCompletedEvent e) {
                // Index 0 of the sorted results is the top-ranked robot.
                results[0] = e.getSortedResults()[0];
            }
        });
        // The true argument makes runBattle wait until the battle ends, so results[0] is set
        // before the asserts read it.
        engine.runBattle(new BattleSpecification(3, new BattlefieldSpecification(),
                engine.getLocalRepository("conscience.Bulldozer*,sample.SittingDuck")), true);
        engine.close();
        assertEquals("conscience.Bulldozer*", results[0].getTeamLeaderName());
        // Bulldozer must win all three rounds.
        assertEquals(3, results[0].getFirsts());
        assertTrue(results[0].getBulletDamage() > 0 && results[0].getRamDamage() > 0);
    }

    // What one scan sets on the robot's peer, by method name
    static Map<String, Object> scan(double energy, double heading) {
        Map<String, Object> calls = new HashMap<>();
        Bulldozer robot = new Bulldozer();
        robot.setPeer((IAdvancedRobotPeer) Proxy.newProxyInstance(Bulldozer.class.getClassLoader(),
                new Class<?>[] {IAdvancedRobotPeer.class}, (proxy, method, args) -> {
                    if (args != null) {
                        // A method called more than once keeps only its last argument.
                        calls.put(method.getName(), args[0]);
                    }
                    // getEnergy returns the chosen energy and every other double getter returns 0,
                    // so the robot's own position and headings all read as zero.
                    return method.getName().equals("getEnergy") ? (Object) energy
                            : method.getReturnType() == double.class ? 0D : null;
                }));
        // The event's arguments are bearing 0.5, distance 200, the given heading and velocity 8.
        robot.onScannedRobot(new ScannedRobotEvent("target", 100, 0.5, 200, heading, 8));
        return calls;
    }

    @Test
    public void firesOnlyWhenTargetsLinePassesWithin95UnitsAndAbove016Energy() {
        assertEquals(3, (Double) scan(100, 0.5).get("setFire"), 0);
        // Turning the target's heading by a quarter turn must suppress the shot.
        assertNull(scan(100, 0.5 + Math.PI / 2).get("setFire"));
        assertNull(scan(0.16, 0.5).get("setFire"));
    }

    @Test
    public void radarTurnsBackOnTargetByTwicePointOneTheOffset() {
        // Radar heading reads as 0, so the expected turn is the 0.5 bearing times 2.1, which is
        // 1.05.
        assertEquals(0.5 * 2.1, (Double) scan(100, 0.5).get("setTurnRadar"), 1e-9);
    }
}
