/** Runs the part's start within the test suite: its checks are the engine's MDS calls reaching the collector. */
public class StartTest extends Start {
}
