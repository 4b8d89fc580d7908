/*
 * Implements the remote volume and delete-pair interfaces the way a caller would, showing that an
 * extended volume is accepted wherever the base volume is expected. It also checks that every
 * public constant in the class-ID table is distinct. Finally it checks that the class library
 * version begins with the interface version followed by a dot.
 */
package lanvivan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import lanvivan.serverux.data.RmiClassLibVersionSx;

/** The declarations as a caller uses them: it implements the interfaces. */
public class RemoteInterfacesTest {

	/**
	 * Keeps only the CULDEV value, because the other setters ignore their input.
	 */
	static class Volume implements Robj_interface_RJiHUR1DataVolEx {
		int culdev;
		public void setCULDEV(int i) { culdev = i; }
		public void setPort(int i) { }
		public void setHostGroup(int i) { }
		public void setLun(int i) { }
	}

	static class DeletePair implements Robj_interface_RJiHURdelete1Pair {
		Robj_interface_RJiHUR1DataVol pvol;
		Robj_interface_RJiHUR1DataVol svol;
		public void setMirrorID(int i) { }
		public void setRcuSN(String str) { }
		public void setLdkc(int i) { }
		public void setModelID(int i) { }
		public void setPvol(Robj_interface_RJiHUR1DataVol Pvol) { pvol = Pvol; }
		public void setSvol(Robj_interface_RJiHUR1DataVol Svol) { svol = Svol; }
		public void setVolType(int i) { }
		public void setMode(int i) { }
		public void setRange(int i) { }
	}

	@Test
	public void anExtendedVolumeServesAsPvolAndSvol() {
		Volume pvol = new Volume();
		pvol.setCULDEV(0x0102);
		DeletePair pair = new DeletePair();
		pair.setPvol(pvol);
		pair.setSvol(new Volume());
		assertSame(pvol, pair.pvol);
		// The cast shows that the pair holds the very Volume given to it, still carrying CULDEV
		// 0x0102.
		assertEquals(0x0102, ((Volume) pair.pvol).culdev);
	}

	@Test
	public void classIdsAreDistinctAndTheClassVersionStartsWithTheInterfaceVersion() throws Exception {
		Set<Object> ids = new HashSet<Object>();
		for (Field field : Robj_SanRmiClassID_10_03_01.class.getFields()) {
			// get(null) reads each field as static. add returns false on a repeated value, which
			// fails the test with the field's name.
			assertTrue(field.getName(), ids.add(field.get(null)));
		}
		RmiClassLibVersionSx version = new RmiClassLibVersionSx();
		assertTrue(version.strRmiClassVersion.startsWith(version.strRmiIFVersion + "."));
	}
}
