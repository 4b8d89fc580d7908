/*
 * Tests SanObject on a class tree built by hand. It checks that each operation accepts only
 * members of its own kind, that a failed parse keeps the old value, and that a list element's path
 * follows its current index.
 */
package com.elbelio.lanvivan.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class SanObjectTest
{
    private SanData sd;

    @Before
    public void setUp()
    {
        sd = new SanData("Disk");
        // The protected clazz field is reachable because the test is in the same package.
        SanClassImpl root = (SanClassImpl) sd.clazz;
        root.newMemberClass("Name", "String");
        root.newMemberClass("Owner", "Object");
        ((SanClassImpl) root.memberClass("Owner")).newMemberClass("Id", "int");
        root.newMemberClass("Parts", "List");
        ((SanClassImpl) root.memberClass("Parts")).newMemberClass("Size", "long");
        // The SanData constructor ran initialize before these member classes existed, so it must
        // run again for the object to have slots for Name, Owner and Parts.
        sd.initialize();
    }

    private static void notMember(ThrowingRunnable call)
    {
        assertSame(SanDataErrorCode.NOT_MEMBER, assertThrows(SanDataException.class, call).errorCode());
    }

    @Test
    public void eachOperationTakesOnlyAMemberOfItsKind()
    {
        // Each call names either a member of the wrong kind or no member at all.
        notMember(() -> sd.getObj("Parts"));
        notMember(() -> sd.newList("Owner"));
        notMember(() -> sd.deleteObj("Name"));
        notMember(() -> sd.parseAndPutMember("Owner", "x"));
        notMember(() -> sd.getMember("Missing"));
        // Definition order Name, Owner, Parts puts Parts at index 2.
        assertEquals("Parts", sd.memberClass(2).key());
    }

    @Test
    public void textThatDoesNotParseLeavesTheOldValue() throws Exception
    {
        SanObject owner = sd.newObj("Owner");
        owner.parseAndPutMember("Id", "7");
        // "7.5" is not an int, so the put is refused.
        SanDataException e = assertThrows(SanDataException.class, () -> owner.parseAndPutMember("Id", "7.5"));
        assertSame(SanDataErrorCode.INVALID_VALUE, e.errorCode());
        assertEquals(7, owner.getMember("Id"));

        // New puts an empty object in place of the old one; Delete leaves null
        SanObject renewed = sd.newObj("Owner");
        assertNotSame(owner, renewed);
        assertNull(renewed.getMember("Id"));
        sd.deleteObj("Owner");
        assertNull(sd.getObj("Owner"));
    }

    @Test
    public void listElementsFollowTheirPlaceInTheList() throws Exception
    {
        SanList parts = sd.newList("Parts");
        parts.addObj().parseAndPutMember("Size", "1");
        SanObject second = parts.addObj();
        second.parseAndPutMember("Size", "2");
        assertEquals("Disk.Parts[1]", second.objPath());

        parts.remove(0);
        // After the first element is removed, the same object sits at index 0 and its path
        // follows.
        assertEquals("Disk.Parts[0]", second.objPath());
        // A long member stores a Long, so the expected value is 2L.
        assertEquals(2L, parts.getObj(0).getMember("Size"));
        sd.deleteList("Parts");
        assertNull(sd.getList("Parts"));
    }
}
