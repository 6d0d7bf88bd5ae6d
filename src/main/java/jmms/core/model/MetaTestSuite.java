/*
 * A tree of test suites in which each suite holds before actions, named test cases, named child
 * suites and after actions. countOfTests walks the whole tree, and the copy and filter methods use
 * it to skip branches that hold no tests. tryCopy merges another tree into this one without
 * overwriting tests already present, while filter returns a pruned copy that keeps only the tests
 * that match.
 */
package jmms.core.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import leap.lang.collection.WrappedCaseInsensitiveMap;

public class MetaTestSuite extends MetaObjNamed {

    protected List<MetaTestAction>        before = new ArrayList<>();
    protected Map<String, MetaTestCase>   tests  = WrappedCaseInsensitiveMap.create();
    protected Map<String, MetaTestSuite > suites = WrappedCaseInsensitiveMap.create();
    protected List<MetaTestAction>        after  = new ArrayList<>();

    public MetaTestSuite(){
    }

    /**
     * Derives the title from the name through MetaUtils.nameToTitle.
     */
    public MetaTestSuite(String name){
        this.name  = name;
        this.title = MetaUtils.nameToTitle(name);
    }

    public List<MetaTestAction> getBefore() {
        return before;
    }

    public void addBefore(MetaTestAction action){
        this.before.add(action);
    }

    public void setBefore(List<MetaTestAction> before) {
        this.before = before;
    }

    public Map<String, MetaTestCase> getTests() {
        return tests;
    }

    public MetaTestCase getTest(String name) {
        return tests.get(name);
    }

    /**
     * Keyed by the test's name, so a second test with the same name replaces the first.
     */
    public void addTest(MetaTestCase test){
        tests.put(test.getName(), test);
    }

    public void setTests(Map<String, MetaTestCase> tests) {
        this.tests = WrappedCaseInsensitiveMap.create(tests);
    }

    public Map<String, MetaTestSuite> getSuites() {
        return suites;
    }

    public MetaTestSuite getSuite(String name) {
        return suites.get(name);
    }

    public void addSuite(MetaTestSuite suite) {
        suites.put(suite.getName(), suite);
    }

    public void setSuites(Map<String, MetaTestSuite> suites) {
        this.suites = WrappedCaseInsensitiveMap.create(suites);
    }

    public List<MetaTestAction> getAfter() {
        return after;
    }

    public void addAfter(MetaTestAction action){
        this.after.add(action);
    }

    public void setAfter(List<MetaTestAction> after) {
        this.after = after;
    }

    public boolean hasTests(){
        return this.countOfTests() > 0;
    }

    /**
     * Counts tests in this suite and in every nested suite: 2 tests here, 3 in a child and 1 in a
     * grandchild give 6. A suite with no direct tests can still make hasTests true.
     */
    public int countOfTests() {
        AtomicInteger count = new AtomicInteger();
        calcCountOfTests(this, count);
        return count.get();
    }

    public void tryCopy(MetaTestSuite from) {
        tryCopy(from, this);
    }

    /**
     * Merges fromChild as a child of this suite. It is skipped when its whole subtree has no
     * tests; otherwise it is matched by name to an existing child, or a new child set up through
     * MetaUtils.copyNamed is added, and then the two are merged recursively.
     */
    public void tryCopyChild(MetaTestSuite fromChild) {

        if (fromChild.countOfTests() == 0) {
            return;
        }

        MetaTestSuite toChild = this.getSuite(fromChild.getName());
        if (null == toChild) {
            toChild = new MetaTestSuite();
            MetaUtils.copyNamed(fromChild, toChild);
            this.addSuite(toChild);
        }
        tryCopy(fromChild, toChild);
    }

    public MetaTestSuite filter(Predicate<MetaTestCase> filter) {

        // A null filter returns this same suite, not a copy.
        if (null == filter) {
            return this;
        }

        MetaTestSuite suite = new MetaTestSuite();

        MetaUtils.copyNamed(this, suite);

        // The before and after actions are added element by element, so the result shares the
        // action objects but gets its own lists.
        suite.before.addAll(this.before);

        tests.forEach((n, t) -> {
            if (filter.test(t)) {
                suite.addTest(t);
            }
        });

        // Children are filtered recursively and dropped when nothing in their subtree matched; a
        // child whose only matches sit in deeper suites is still kept.
        suites.forEach((n, s) -> {
            MetaTestSuite child = s.filter(filter);
            if (child.countOfTests() > 0) {
                suite.addSuite(child);
            }
        });

        suite.after.addAll(this.after);

        return suite;
    }

    /**
     * The AtomicInteger serves as a mutable counter shared through the recursion.
     */
    private void calcCountOfTests(MetaTestSuite suite, AtomicInteger count) {
        count.set(count.get() + suite.tests.size());
        for (MetaTestSuite child : suite.suites.values()) {
            calcCountOfTests(child, count);
        }
    }

    /**
     * A test already present in the target under the same name wins over the source. Child suites
     * are merged the same way as in tryCopyChild.
     */
    private void tryCopy(MetaTestSuite from, MetaTestSuite to) {

        for (MetaTestCase test : from.getTests().values()) {
            if (null != to.getTest(test.getName())) {
                continue;
            }
            to.addTest(test);
        }

        for(MetaTestSuite fromChild : from.getSuites().values()){

            if(fromChild.countOfTests() == 0){
                continue;
            }

            MetaTestSuite toChild = to.getSuite(fromChild.getName());
            if(null == toChild){
                toChild = new MetaTestSuite();
                MetaUtils.copyNamed(fromChild, toChild);
                to.addSuite(toChild);
            }

            tryCopy(fromChild, toChild);
        }
    }
}
