public class Display {

	public static void moveX(double dx) {
		// Move atoms by dx
		if (BioX.moveAll || BioX.rotCenter == null) {
			// Move all atoms
			for (int n = 0; n < BioX.atom.size(); n++) {
				Atom at = BioX.atom.get(n);
				// This path shifts the xf, xhev, xhpv and xlpv arrays rather than coords.
				at.xf[0] -= dx;
				if (at.nhev > 0) { at.xhev[0] -= dx; }
				if (at.nhpv > 0) { at.xhpv[0] -= dx; }
				if (at.nlpv > 0) {
					for (int m = 0; m < at.nlpv; m++) {
						at.xlpv[m][0] -= dx;
					}
				}
			}
			BioX.dc[0] -= dx;
			BioX.move[0] -= dx;
			BioX.xCent -= dx;
		} else {
			// Move only the atoms of the selected model part
			for (int n = 0; n < BioX.atom.size(); n++) {
				Atom at = BioX.atom.get(n);
				if (at.atPart == BioX.whichMod) {
					// Row 0 of rot maps the screen x shift into model coordinates, so only this
					// part's coords change.
					at.coords[0] -= dx * BioX.rot[0][0];
					at.coords[1] -= dx * BioX.rot[0][1];
					at.coords[2] -= dx * BioX.rot[0][2];
				}
			}
		}
	}

	public static void moveY(double dy) {
		// Move atoms by dy
		if (BioX.moveAll || BioX.rotCenter == null) {
			// Move all atoms
			for (int n = 0; n < BioX.atom.size(); n++) {
				Atom at = BioX.atom.get(n);
				at.xf[1] -= dy;
				if (at.nhev > 0) { at.xhev[1] -= dy; }
				if (at.nhpv > 0) { at.xhpv[1] -= dy; }
				if (at.nlpv > 0) {
					for (int m = 0; m < at.nlpv; m++) {
						at.xlpv[m][1] -= dy;
					}
				}
			}
			BioX.dc[1] -= dy;
			BioX.move[1] -= dy;
			BioX.xCent -= dy;
		} else {
			// Move only the atoms of the selected model part
			for (int n = 0; n < BioX.atom.size(); n++) {
				Atom at = BioX.atom.get(n);
				if (at.atPart == BioX.whichMod) {
					at.coords[0] -= dy * BioX.rot[1][0];
					at.coords[1] -= dy * BioX.rot[1][1];
					at.coords[2] -= dy * BioX.rot[1][2];
				}
			}
		}
	}

	private static boolean testTorsionBond(Atom at1, Atom at2) {
		// Return true for torsion bond
		if ((at1 == BioX.torsAtom2 && at2 == BioX.torsAtom3)
				|| (at1 == BioX.torsAtom3 && at2 == BioX.torsAtom2)) { return true; }
		return false;
	}

	public static void torsionControl(int sign) {
		// Build a rotation matrix and rotate the connected atoms
		rotationMatrix(BioX.deltaAngle);
		rotate(sign);
	}

	static double pm11, pm12, pm13, pm22, pm23, pm33, pm41, pm42, pm43;
	static double mm12, mm13, mm23, mm41, mm42, mm43;

	public static void rotationMatrix(double torsInc) {
		// Compute the rotation matrix terms (pm.., mm..) from the torsion axis and rotation angle
		double cosInc = Math.cos(Math.toRadians(torsInc));
		double sinInc = Math.sin(Math.toRadians(torsInc));
		// Torsion axis
		double x = BioX.torsAtom2.coords[0];
		double y = BioX.torsAtom2.coords[1];
		double z = BioX.torsAtom2.coords[2];
		double a = BioX.torsAtom3.coords[0] - x;
		double b = BioX.torsAtom3.coords[1] - y;
		double c = BioX.torsAtom3.coords[2] - z;
		// If torsAtom2 and torsAtom3 coincide, d is zero and every matrix term becomes NaN.
		double d = Math.sqrt(a * a + b * b + c * c);
		a = a / d;
		b = b / d;
		c = c / d;
		// Rotation matrix with translation
		double bb = b * b, c2 = c * c, v2 = bb + c2, cs = 1.0 - cosInc;
		double abc = a * b * cs, acc = a * c * cs, bcc = b * c * cs,
				asi = a * sinInc, bsi = b * sinInc, csi = c * sinInc,
				bk = 1.0 - bb, ck = 1.0 - c2, t1, t2;
		// Each pm/mm pair differs only in the sign of its sine part, so the mm terms rotate the
		// opposite way.
		pm11 = v2 * cosInc + a * a;
		pm12 = abc + csi;
		mm12 = abc - csi;
		pm13 = acc - bsi;
		mm13 = acc + bsi;
		pm22 = bk * cosInc + bb;
		pm23 = bcc + asi;
		mm23 = bcc - asi;
		pm33 = ck * cosInc + c2;
		// The translation terms keep the axis passing through torsAtom2 instead of the origin, so
		// torsAtom2 and torsAtom3 stay fixed.
		t1 = cs * (x * v2 - y * a * b - z * a * c);
		t2 = sinInc * (y * c - z * b);
		pm41 = t1 + t2;
		mm41 = t1 - t2;
		t1 = cs * (y * bk - x * a * b - z * b * c);
		t2 = sinInc * (x * c - z * a);
		pm42 = t1 - t2;
		mm42 = t1 + t2;
		t1 = cs * (z * ck - x * a * c - y * b * c);
		t2 = sinInc * (x * b - y * a);
		pm43 = t1 + t2;
		mm43 = t1 - t2;
	}

	public static void rotate(int tsign) {
		//  Rotate to new positions with current rotation matrix
		for (int n = 0; n < BioX.atom.size(); n++) {
			Atom at = BioX.atom.get(n);
			if (at.atConn) {
				// All three old coordinates are copied first because each new one needs them all.
				double xt = at.coords[0], yt = at.coords[1], zt = at.coords[2];
				if (tsign == 1) {
					// For tsign 1 the mm terms sit off the diagonal; any other tsign swaps them
					// with pm and rotates by the opposite angle.
					at.coords[0] = xt * pm11 + yt * mm12 + zt * mm13 + pm41;
					at.coords[1] = xt * pm12 + yt * pm22 + zt * mm23 + pm42;
					at.coords[2] = xt * pm13 + yt * pm23 + zt * pm33 + pm43;
				} else {
					at.coords[0] = xt * pm11 + yt * pm12 + zt * pm13 + mm41;
					at.coords[1] = xt * mm12 + yt * pm22 + zt * pm23 + mm42;
					at.coords[2] = xt * mm13 + yt * mm23 + zt * pm33 + mm43;
				}
			}
		}
	}
}
