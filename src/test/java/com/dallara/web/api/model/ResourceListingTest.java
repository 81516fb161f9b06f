/*
 * Checks ResourceListing.encodeJSON by comparing its exact string output with expected JSON while
 * attributes, link and ACL are set one after another on the same instance. Because the instance is
 * reused, each later case keeps every value set in the earlier ones, so the cases must run in this
 * order.
 */
package com.dallara.web.api.model;

import com.dallara.situate.Acl;
import com.dallara.situate.Attributes;
import com.dallara.situate.JSONUtils;
import com.dallara.web.model.Link;

import java.net.URL;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceListingTest {
    public ResourceListingTest() {
    }

    @BeforeClass
    public static void setUpClass() {
    }

    /**
     * Test of encodeJSON method, of class ResourceListing.
     */
    @Test
    public void testEncodeJSON() throws Exception {
        System.out.println("encodeJSON");

        System.out.println(" 1. Test Attributes, Link and Acl are null");
        JSONUtils.JBuilder builder = JSONUtils.create();
        // The three-argument constructor leaves workflow null, so none of the expected strings
        // contains a workflow key.
        ResourceListing instance = new ResourceListing(null,null,null);
        // The comparison is on whole strings, so the builder's exact spacing and key order are
        // part of what is tested.
        String expResult = "{ \"attrs\": null, \"acl\": null, \"link\": null}";
        JSONUtils.JBuilder result = instance.encodeJSON(builder);
        Assert.assertEquals(expResult, result.toString());

        System.out.println(" 2. Test Link and Acl are null");
        // The expected attributes object begins with a clazz entry, followed by the three entries
        // in the order they are set below.
        expResult = "{ \"attrs\": { \"clazz\": \"com.dallara.situate.Attributes\", \"submittedBy\": \"jdoe\", \"lastRun\": 0, \"state\": 1}, \"acl\": null, \"link\": null}";
        Attributes attrs = new Attributes();
        attrs.setAttribute("submittedBy", "jdoe");
        attrs.setAttribute("lastRun", 0);
        attrs.setAttribute("state", 1);
        // Each case starts from a new builder so the result holds only this encode.
        builder = JSONUtils.create();
        instance.setAttrs(attrs);
        result = instance.encodeJSON(builder);
        System.out.println("result: " + expResult);
        System.out.println("result: " + result.toString());
        Assert.assertEquals(expResult, result.toString());

        System.out.println(" 3. Test Acl is null");
        expResult = "{ \"attrs\": { \"clazz\": \"com.dallara.situate.Attributes\", \"submittedBy\": \"jdoe\", \"lastRun\": 0, \"state\": 1}, \"acl\": null, \"link\": { \"rel\": \"self\", \"href\": \"https://localhost/situate/test\"}}";
        Link link = new Link();
        link.setRel("self");
        // setHref takes a URI, so the URL is converted; the expected output shows the href as the
        // plain string.
        link.setHref(new URL("https://localhost/situate/test").toURI());
        instance.setLink(link);
        builder = JSONUtils.create();
        // Repeats the value already held from case 2; only the link is new in this case.
        instance.setAttrs(attrs);
        result = instance.encodeJSON(builder);
        System.out.println("result: " + expResult);
        System.out.println("result: " + result.toString());
        Assert.assertEquals(expResult, result.toString());

        System.out.println(" 4. No null values");
        // The ACL is expected to encode as its clazz plus the same content string it is
        // constructed from below.
        expResult = "{ \"attrs\": { \"clazz\": \"com.dallara.situate.Attributes\", \"submittedBy\": \"jdoe\", \"lastRun\": 0, \"state\": 1}, \"acl\": { \"clazz\": \"com.dallara.situate.Acl\", \"content\": \"s`asmith@corp-example/u`SituateUsers@corp-example/g`SUID``A,owner@BUILTIN/u,Read,Write,Execute`A,groupowner@BUILTIN/g,Read,Execute`A,everyone@BUILTIN/g,Read,Execute\"}, \"link\": { \"rel\": \"self\", \"href\": \"https://localhost/situate/test\"}}";
        Acl acl = new Acl("s`asmith@corp-example/u`SituateUsers@corp-example/g`SUID``A,owner@BUILTIN/u,Read,Write,Execute`A,groupowner@BUILTIN/g,Read,Execute`A,everyone@BUILTIN/g,Read,Execute");
        // After this all three fields are set, so no key in the expected output is null.
        instance.setAcl(acl);
        builder = JSONUtils.create();
        instance.setAttrs(attrs);
        result = instance.encodeJSON(builder);
        System.out.println("result: " + expResult);
        System.out.println("result: " + result.toString());
        Assert.assertEquals(expResult, result.toString());
    }
}
