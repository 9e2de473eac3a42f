import javax.swing.JOptionPane;

/**
 * Display holds the click handler that changes the order of the bond between two atoms and
 * rebuilds the hydrogens at both ends to match.
 */
public class Display {

    /**
     * Cycles the order of the bond between at1 and at2, then re-adds hydrogens on each end
     * according to its element and remaining bond sum. Element pairs and bond sums that the tables
     * below do not accept show a warning, and in most cases call undoChange. Both atoms and their
     * atName must be non-null. The bond and bondOrder arrays must hold at least nb valid entries.
     */
    public static void changeBondWithHTypeClick(Atom at1, Atom at2) {
        // This test runs before prepareUndo and before any atom is touched, so a refused bond to a
        // hydrogen leaves no undo snapshot and changes nothing.
        if (at1.atName.equals("H") || at2.atName.equals("H")) {
            JOptionPane.showMessageDialog(null, "The type of this bond can not be changed !", "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Clears mark on every atom in BioX.atom, so the helpers called below start with every
        // mark at zero and no value left over from earlier work.
        for (int n = 0; n < BioX.atom.size(); n++) {
            Atom at = BioX.atom.get(n);
            at.mark = 0;
        }

        // The snapshot is taken before killHAtoms and before any bond order is written. The
        // refusal branches call undoChange only after those steps may already have run.
        Model.prepareUndo();
        // nlp1 and nlp2 are the slot indices of the shared bond in at1's and at2's arrays. bTyp
        // keeps 0 when at2 is not in at1's bond list, and the switch then falls to its default and
        // changes nothing.
        int nlp1 = 0;
        int nlp2 = 0;
        int bTyp = 0;

        // The sums below are taken after killHAtoms. They count the bond lists as that call leaves
        // them, and the branch tests on 1, 2 and 3 refer to those lists.
        killHAtoms(at1, at2);
        int i;
        // Adding the encoded orders turns each sum into a code for the mix of bonds on that atom.
        // Examples: 2 = two singles, 6 = double + single (5 + 1), 7 = 5 + 1 + 1, 9 = triple +
        // single (8 + 1), 10 = 5 + 5. The sum cannot tell 5 + 1 from six singles. Both sums always
        // include the clicked bond itself.
        int bsum1 = 0;
        int bsum2 = 0;

        // Only this loop sets bTyp, so the current order is read from at1's side. at2's entry for
        // the same bond is assumed to hold the same value.
        for (i = 0; i < at1.nb; ++i) {
            bsum1 += at1.bondOrder[i];
            if (at1.bond[i] == at2) {
                bTyp = at1.bondOrder[i];
                nlp1 = i;
            }
        }

        // The partner is found by reference identity (==), so at2's list must hold the same Atom
        // object as at1, not a copy.
        for (i = 0; i < at2.nb; ++i) {
            bsum2 += at2.bondOrder[i];
            if (at2.bond[i] == at1) {
                nlp2 = i;
            }
        }

        // bond orders are stored as 1 (single), 5 (double) and 8 (triple);
        // clicking cycles single -> double -> triple -> single
        switch (bTyp) {
            // The clicked bond is single and becomes double. Each sum includes that 1, so 1 means
            // the clicked bond is the atom's only bond. 2 or 3 mean one or two other singles. 6
            // means the other bond is a double (6 - 1 = 5).
            case 1:
                // Both ends are terminal. Each end then gets a hydrogen helper chosen by its
                // element: ethyleneCase for C, addLinearHAtom for N, nothing for O. The orders are
                // written before the helpers run, so the helpers see the new double bond.
                if (bsum1 == 1 && bsum2 == 1) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        ethyleneCase(at1, at2);
                        ethyleneCase(at2, at1);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addLinearHAtom(at1, at2);
                        ethyleneCase(at2, at1);
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        ethyleneCase(at1, at2);
                        addLinearHAtom(at2, at1);
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        ethyleneCase(at2, at1);
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        ethyleneCase(at1, at2);
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addLinearHAtom(at1, at2);
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addLinearHAtom(at2, at1);
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addLinearHAtom(at1, at2);
                        addLinearHAtom(at2, at1);
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 2 && bsum2 == 1) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        // This empty loop stops at the first neighbour that is not at2. i is 0
                        // unless bond[0] is at2, in which case it is 1. Because bsum1 is 2, at1
                        // has exactly one other single bond, and i lands on it.
                        for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                        }

                        // at1 gains one hydrogen, placed using at2 and at1's other neighbour as
                        // references.
                        Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        ethyleneCase(at2, at1);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        ethyleneCase(at2, at1);
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                        }

                        Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        addLinearHAtom(at2, at1);
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                        }

                        Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addLinearHAtom(at2, at1);
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 3 && bsum2 == 1) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        ethyleneCase(at2, at1);
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addLinearHAtom(at2, at1);
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 1 && bsum2 == 2) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        // Skips at1 in at2's list, so at2.bond[i] is at2's other neighbour. That
                        // neighbour serves as the reference for both the at1 and the at2 hydrogens
                        // below.
                        for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                        }

                        // The atom whose sum is 1 (at1) is the first atom argument and receives
                        // the hydrogens. The two calls differ only in the last argument, 0.0 and
                        // then 180.0.
                        addAtom("H", at1, at2, at2.bond[i], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at1, at2, at2.bond[i], 1.08D, 120.0D, 180.0D);
                        // Then at2 gains one hydrogen, placed using the same reference neighbour.
                        Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addLinearHAtom(at1, at2);
                        // Unlike the other searches, this loop does not skip the partner. It stops
                        // at the first neighbour of at2 whose atName is "H".
                        for (i = 0; i < at2.nb && !at2.bond[i].atName.equals("H"); ++i) {
                        }

                        Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                        }

                        addAtom("H", at1, at2, at2.bond[i], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at1, at2, at2.bond[i], 1.08D, 120.0D, 180.0D);
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        // The terminal O gets nothing. at2 gains one hydrogen, placed off the
                        // neighbour picked by the search above.
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        for (i = 0; i < at2.nb && !at2.bond[i].atName.equals("H"); ++i) {
                        }

                        Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addLinearHAtom(at1, at2);
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 2 && bsum2 == 2) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                        }

                        Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                        }

                        Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                        }

                        Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                        }

                        Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 3 && bsum2 == 2) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                        }

                        Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 1 && bsum2 == 3) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addLinearHAtom(at1, at2);
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 2 && bsum2 == 3) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                        }

                        Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 3 && bsum2 == 3) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 1 && bsum2 == 6) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addLinearHAtom(at1, at2);
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 2 && bsum2 == 6) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        // This is the only branch of the single-to-double path that writes
                        // atFFType. Both ends are set to "C".
                        at1.atFFType = "C";
                        at2.atFFType = "C";
                        for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                        }

                        Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 3 && bsum2 == 6) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 6 && bsum2 == 1) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        addLinearHAtom(at2, at1);
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 6 && bsum2 == 2) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                        for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                        }

                        Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 6 && bsum2 == 3) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 == 6 && bsum2 == 6) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 5;
                        at2.bondOrder[nlp2] = 5;
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond. Impossible bonds at O atom !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    } else {
                        JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                        undoChange();
                    }
                } else if (bsum1 >= 4 && bsum2 == 1 && at1.atName.equals("S")) {
                    at1.bondOrder[nlp1] = 5;
                    at2.bondOrder[nlp2] = 5;
                } else if (bsum1 == 1 && bsum2 >= 4 && at2.atName.equals("S")) {
                    at1.bondOrder[nlp1] = 5;
                    at2.bondOrder[nlp2] = 5;
                } else {
                    JOptionPane.showMessageDialog(null, "This bond can not be changed to a double bond !", "Warning", JOptionPane.WARNING_MESSAGE);
                    undoChange();
                }
                // This break keeps a bond that was just made double from going on into the
                // double-to-triple case.
                break;
            // The clicked bond is double and becomes triple. Each sum includes its 5: 5 = the
            // double only, 6 = double + single, 7 = double + two singles, 10 = double + another
            // double.
            case 5:
                if (bsum1 == 5 && bsum2 == 5) {
                    // C-C, N-C, C-N and N-N write 8 here directly. In every branch that goes
                    // through tripleBondMessage, this method writes no bond order. Hydrogens are
                    // added there only when tripleBondMessage returns true.
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 8;
                        at2.bondOrder[nlp2] = 8;
                        addLinearHAtom(at1, at2);
                        addLinearHAtom(at2, at1);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 8;
                        at2.bondOrder[nlp2] = 8;
                        addLinearHAtom(at2, at1);
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 8;
                        at2.bondOrder[nlp2] = 8;
                        addLinearHAtom(at1, at2);
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        // The boolean returned by tripleBondMessage decides whether methylCase
                        // refills the C end.
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at1, at2);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        // The N end gets no hydrogen. Two hydrogens go on at1, placed with at2 and
                        // at2.bond[0] as references, exactly as in the single-to-double N-O
                        // branch.
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 8;
                        at2.bondOrder[nlp2] = 8;
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        // O-O and the else branch ignore the returned value, so no hydrogens are
                        // added whichever answer comes back.
                        tripleBondMessage(at1, at2);
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 6 && bsum2 == 5) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 8;
                        at2.bondOrder[nlp2] = 8;
                        // Only at2 needs a linear hydrogen. at1 keeps its single bond as its
                        // second neighbour.
                        addLinearHAtom(at2, at1);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at2, at1);
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                            ethyleneCase(at1, at2);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at1, at2);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }
                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        tripleBondMessage(at1, at2);
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 7 && bsum2 == 5) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at1, at2, at1.bond[0], at1.bond[1]);
                            methylCase(at2, at1);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at1, at2, at1.bond[0], at1.bond[1]);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at1, at2, at1.bond[0], at1.bond[1]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        tripleBondMessage(at1, at2);
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        tripleBondMessage(at1, at2);
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 5 && bsum2 == 6) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 8;
                        at2.bondOrder[nlp2] = 8;
                        addLinearHAtom(at1, at2);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        // A terminal N with a C that keeps one other single bond needs no added
                        // hydrogens, so only the orders change.
                        at1.bondOrder[nlp1] = 8;
                        at2.bondOrder[nlp2] = 8;
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at1, at2);
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at1, at2);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        tripleBondMessage(at1, at2);
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 5 && bsum2 == 7) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at1, at2);
                            Hydrogen.addPyramidal(at2, at1, at2.bond[0], at2.bond[1]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);
                            Hydrogen.addPyramidal(at2, at1, at2.bond[0], at2.bond[1]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at1, at2);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at2, at1, at2.bond[0], at2.bond[1]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        tripleBondMessage(at1, at2);
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        tripleBondMessage(at1, at2);
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        tripleBondMessage(at1, at2);
                    } else if (at1.atName.equals("O") && at2.atName.equals("O")) {
                        tripleBondMessage(at1, at2);
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 6 && bsum2 == 6) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 8;
                        at2.bondOrder[nlp2] = 8;
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                            ethyleneCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at1, at2);

                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at1, at2);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 7 && bsum2 == 6) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at1, at2, at1.bond[0], at1.bond[1]);
                            ethyleneCase(at2, at1);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at1, at2, at1.bond[0], at1.bond[1]);

                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at1, at2, at1.bond[0], at1.bond[1]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 6 && bsum2 == 7) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at1, at2);
                            Hydrogen.addPyramidal(at2, at1, at2.bond[0], at2.bond[1]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                            Hydrogen.addPyramidal(at2, at1, at2.bond[0], at2.bond[1]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at1, at2);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at2, at1, at2.bond[0], at2.bond[1]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at1, at2);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 5 && bsum2 == 10) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at1, at2);

                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);

                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at1, at2);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at1, at2);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 6 && bsum2 == 10) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at1, at2);

                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);

                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at1, at2);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at1, at2);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 7 && bsum2 == 10) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at1, at2, at1.bond[0], at1.bond[1]);

                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at1, at2, at1.bond[0], at1.bond[1]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at1, at2, at1.bond[0], at1.bond[1]);
                        }
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 10 && bsum2 == 5) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                            methylCase(at2, at1);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            methylCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                            addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                        }
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 10 && bsum2 == 6) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                            ethyleneCase(at2, at1);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);

                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            ethyleneCase(at2, at1);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 10 && bsum2 == 7) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                            Hydrogen.addPyramidal(at2, at1, at2.bond[0], at2.bond[1]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at2, at1, at2.bond[0], at2.bond[1]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            Hydrogen.addPyramidal(at2, at1, at2.bond[0], at2.bond[1]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else if (bsum1 == 10 && bsum2 == 10) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);

                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else if (at1.atName.equals("O") && at2.atName.equals("C")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at2, at1, at2.bond[i]);
                        }
                    } else if (at1.atName.equals("C") && at2.atName.equals("O")) {
                        if (tripleBondMessage(at1, at2)) {
                            for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                            }

                            Hydrogen.addOneHydrogen(at1, at2, at1.bond[i]);
                        }
                    } else {
                        tripleBondMessage(at1, at2);
                    }
                } else {
                    tripleBondMessage(at1, at2);
                }
                // falls through: the triple-to-single checks below run after a double bond was handled too
            case 8:
                // The clicked bond becomes single. This block is reached with bTyp 8, or by
                // falling through from the double case with bsum1 and bsum2 not recomputed. In
                // that second case the tests still see the double-bond sums, and they match only
                // when those come to 8 or 9, for example 5 + 1 + 1 + 1 = 8. A sum of 8 from a
                // triple means the triple is the only bond, and 9 means triple + one single.
                if (bsum1 == 8 && bsum2 == 8) {
                    // None of the blocks here has an else branch. Pairs not listed, for example
                    // with an O end, leave the bond unchanged with no warning and no undoChange.
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 1;
                        at2.bondOrder[nlp2] = 1;
                        methylCase(at1, at2);
                        methylCase(at2, at1);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 1;
                        at2.bondOrder[nlp2] = 1;
                        // The terminal N (sum 8) is the first atom argument and gets two
                        // hydrogens. The C end is refilled by methylCase.
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);
                        methylCase(at2, at1);
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 1;
                        at2.bondOrder[nlp2] = 1;
                        methylCase(at1, at2);
                        addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 1;
                        at2.bondOrder[nlp2] = 1;
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);
                        addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                    }
                } else if (bsum1 == 9 && bsum2 == 8) {
                    // at1 has one other single bond. A C at1 gets two hydrogens off that
                    // neighbour, and the terminal at2 is refilled.
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 1;
                        at2.bondOrder[nlp2] = 1;

                        for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                        }

                        Hydrogen.addTwoHydrogens(at1, at2, at1.bond[i]);
                        methylCase(at2, at1);
                    } else if (at1.atName.equals("C") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 1;
                        at2.bondOrder[nlp2] = 1;

                        for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                        }

                        Hydrogen.addTwoHydrogens(at1, at2, at1.bond[i]);
                        addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                    } else if (at1.atName.equals("N") && at2.atName.equals("N")) {
                        at1.bondOrder[nlp1] = 1;
                        at2.bondOrder[nlp2] = 1;
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);
                        addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at2, at1, at1.bond[0], 1.08D, 120.0D, 180.0D);
                    }
                } else if (bsum1 == 8 && bsum2 == 9) {
                    if (at1.atName.equals("C") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 1;
                        at2.bondOrder[nlp2] = 1;
                        // This is the only branch that writes atFFType when leaving a triple bond.
                        // Both ends are set to "CT".
                        at1.atFFType = "CT";
                        at2.atFFType = "CT";
                        methylCase(at1, at2);

                        for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                        }

                        // at2 gains two hydrogens, placed with its non-partner neighbour, which
                        // the search above skipped at1 to find.
                        Hydrogen.addTwoHydrogens(at2, at1, at2.bond[i]);
                    } else if (at1.atName.equals("N") && at2.atName.equals("C")) {
                        at1.bondOrder[nlp1] = 1;
                        at2.bondOrder[nlp2] = 1;
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 0.0D);
                        addAtom("H", at1, at2, at2.bond[0], 1.08D, 120.0D, 180.0D);

                        for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                        }

                        Hydrogen.addTwoHydrogens(at2, at1, at2.bond[i]);
                    }
                } else if (bsum1 == 9 && bsum2 == 9 && at1.atName.equals("C") && at2.atName.equals("C")) {
                    at1.bondOrder[nlp1] = 1;
                    at2.bondOrder[nlp2] = 1;

                    for (i = 0; i < at1.nb && at1.bond[i] == at2; ++i) {
                    }

                    Hydrogen.addTwoHydrogens(at1, at2, at1.bond[i]);

                    for (i = 0; i < at2.nb && at2.bond[i] == at1; ++i) {
                    }

                    Hydrogen.addTwoHydrogens(at2, at1, at2.bond[i]);
                }
                // This break ends the triple-to-single path, whether it was entered directly or by
                // falling through.
                break;
            // bTyp is 0 when the atoms are not bonded, or it holds some other stored order. Either
            // way the bond and its hydrogens are left as killHAtoms left them, with no message.
            default:
                break;
        }

    }

}
