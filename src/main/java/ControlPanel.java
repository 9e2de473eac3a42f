/*
 * Builds a panel of four buttons and two radio buttons that step through, show or hide ligands
 * held in the shared state of BioX. Each ligand has a check box in BioX.ligBox whose action
 * command is matched against Atom.lig. The buttons set those check boxes and each atom's showIt
 * flag, then call BioX.panel.display to redraw. The radio pair sets BioX.singleFlag and enables
 * the step buttons only in single mode. Components are built lazily by getters the first time
 * initialize asks for the grid.
 */
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

///////////////////////////////////////////////////
//    CLASS: ControlPanel
///////////////////////////////////////////////////

public class ControlPanel extends JPanel implements ActionListener {

  /**
   * Built once by getControlAreaPanel; the null check there keeps repeated calls from rebuilding
   * it.
   */
  private JPanel controlAreaPanel = null;

  private JButton showAllButton = null;

  private JButton hideAllButton = null;
  private JButton showNextButton = null;
  private JButton showPreviousButton = null;
  /**
   * Their listener is this panel itself; actionPerformed tells them apart by the action commands
   * "single" and "cumul".
   */
  private JRadioButton singleRadio = null;
  private JRadioButton cumulRadio = null;

  private Font font = new Font ("Sans serif", Font.PLAIN, 10);

  // constructor

  public ControlPanel() {
    super();
    initialize();
  }

  private void initialize()  {
    this.setLayout (new BorderLayout());

    this.add (getControlAreaPanel(), BorderLayout.NORTH);
  }

  ///////////////////////////////////////////////////////////////
  ///                    GET CONTROL AREA                     ///
  ///////////////////////////////////////////////////////////////

  private JPanel getControlAreaPanel() {
    if (controlAreaPanel == null) {
      // Three rows by two columns, filled row by row in add order: next and all, then previous and
      // hide, then the two radio buttons.
      GridLayout grid = new GridLayout();
      grid.setRows (3);
      grid.setColumns (2);
      controlAreaPanel = new JPanel();
      controlAreaPanel.setLayout (grid);
      controlAreaPanel.add(getShowNextButton(), null);
      controlAreaPanel.add(getShowAllButton(), null);
      controlAreaPanel.add(getShowPreviousButton(), null);
      controlAreaPanel.add(getHideAllButton(), null);
      singleRadio = new JRadioButton ("single");
      singleRadio.setFont (font);
      singleRadio.setActionCommand ("single");
      controlAreaPanel.add (singleRadio);
      cumulRadio = new JRadioButton ("cumulative");
      cumulRadio.setFont (font);
      cumulRadio.setActionCommand ("cumul");
      controlAreaPanel.add (cumulRadio);
      // The group makes the two radio buttons mutually exclusive.
      ButtonGroup group = new ButtonGroup();
      group.add (singleRadio);
      group.add (cumulRadio);
      singleRadio.addActionListener (this);
      cumulRadio.addActionListener (this);
      // The starting selection mirrors BioX.singleFlag; setSelected fires no action event, so
      // actionPerformed does not run here.
      if (BioX.singleFlag)
        singleRadio.setSelected (true);
      else
        cumulRadio.setSelected (true);
    }
    return controlAreaPanel;
  }

  private JButton getShowNextButton()  {
    if (showNextButton == null) {
      showNextButton = new JButton ("Show next");
      showNextButton.setFont (font);
      showNextButton.addActionListener (new ActionListener()  {
        public void actionPerformed (ActionEvent e) {
          // num counts checked boxes; sel is the index kept when every box is checked.
          int num = 0;
          int sel = 0;
          for (int n=0; n<BioX.ligBox.size(); n++) {
            JCheckBox cb = BioX.ligBox.get (n);
            if (cb.isSelected()) ++num;
          }
          // When every ligand is checked, all but the last are cleared. The step below then wraps
          // from the last index to 0, so with three ligands all checked, the first ligand becomes
          // the one shown.
          if (num == BioX.ligBox.size()) { // all are selected => single it
            for (int n=0; n<BioX.ligBox.size(); n++) {
              JCheckBox cb = BioX.ligBox.get (n);
              cb.setSelected (false);
            }
            sel = BioX.ligBox.size() - 1;
            JCheckBox cb = BioX.ligBox.get (sel);
            cb.setSelected (true);
          }
          boolean checked = false;
          for (int n=0; n<BioX.ligBox.size(); n++) {
            JCheckBox cb = BioX.ligBox.get (n);
            if (cb.isSelected()) { checked = true;  break; }
          }
          if (checked) {
            // Only the lowest-index checked box moves: it is cleared and its successor is checked,
            // wrapping from the last index to 0. Other checked boxes stay checked, while showIt is
            // set from the new ligand alone.
            for (int i=0; i<BioX.ligBox.size(); i++) {
              JCheckBox cb = BioX.ligBox.get (i);
              if (cb.isSelected()) {
                cb.setSelected (false);
                JCheckBox box;
                if (i == BioX.ligBox.size()-1) {
                  box = BioX.ligBox.get (0);
                } else {
                  box = BioX.ligBox.get (i+1);
                }
                box.setSelected (true);
                String str = box.getActionCommand();
                // Atoms whose lig equals the chosen box's action command are shown and all others
                // hidden, so only that ligand's atoms remain visible.
                for (int n=0; n<BioX.atom.size(); n++) {
                  Atom at = BioX.atom.get (n);
                  if (str.equals (at.lig)) {
                    at.showIt = true;
                  } else {
                    at.showIt = false;
                  }
                }
                BioX.panel.display();
                // Stops after the first checked box, so the selection advances by exactly one
                // step.
                break;
              }
            }
          } else {
            // With nothing checked, the first ligand is chosen directly.
            JCheckBox cb = BioX.ligBox.get (0);
            String str = cb.getActionCommand();
            cb.setSelected (true);
            for (int n=0; n<BioX.atom.size(); n++) {
              Atom at = BioX.atom.get (n);
              if (str.equals (at.lig)) {
                at.showIt = true;
              } else {
                at.showIt = false;
              }
            }
            BioX.panel.display();
          }
        }
      });
    }
    return showNextButton;
  }

  private JButton getShowAllButton()  {
    if (showAllButton == null) {
      showAllButton = new JButton ("Show all");
      showAllButton.setFont (font);
      showAllButton.addActionListener (new ActionListener()  {
        public void actionPerformed (ActionEvent e) {
          // Checks every ligand box and sets showIt on every atom, including atoms whose lig
          // matches no box.
          for (int i=0; i<BioX.ligBox.size(); i++) {
            JCheckBox cb = BioX.ligBox.get (i);
            cb.setSelected (true);
          }
          for (int n=0; n<BioX.atom.size(); n++) {
            Atom at = BioX.atom.get (n);
            at.showIt = true;
          }
          BioX.panel.display();
        }
      });
    }
    return showAllButton;
  }

  private JButton getShowPreviousButton()  {
    if (showPreviousButton == null) {
      showPreviousButton = new JButton ("Show prev.");
      showPreviousButton.setFont (font);
      showPreviousButton.addActionListener (new ActionListener()  {
        public void actionPerformed (ActionEvent e) {
          int num = 0;
          for (int i=0; i<BioX.ligBox.size(); i++) {
            JCheckBox cb = BioX.ligBox.get (i);
            if (cb.isSelected()) ++num;
          }
          // Mirrors Show next: when all are checked, only index 0 is kept, and the step below
          // wraps it to the last index, so with three ligands the third is shown.
          if (num == BioX.ligBox.size()) { // all are selected => single it
            for (int i=0; i<BioX.ligBox.size(); i++) {
              JCheckBox cb = BioX.ligBox.get (i);
              cb.setSelected (false);
            }
            JCheckBox cb = BioX.ligBox.get (0);
            cb.setSelected (true);
          }
          // num is reused from here on as the ligand count for the wrap-around.
          num = BioX.ligBox.size();
          boolean checked = false;
          for (int i=0; i<BioX.ligBox.size(); i++) {
            JCheckBox cb = BioX.ligBox.get (i);
            if (cb.isSelected()) { checked = true;  break; }
          }
          if (checked) {
            for (int i=0; i<num; i++) {
              JCheckBox cb = BioX.ligBox.get (i);
              if (cb.isSelected()) {
                cb.setSelected (false);
                JCheckBox box;
                // Index 0 wraps to num-1; any other index moves to i-1.
                if (i==0) {
                  box = BioX.ligBox.get (num-1);
                } else {
                  box = BioX.ligBox.get (i-1);
                }
                box.setSelected (true);
                String str = box.getActionCommand();
                for (int n=0; n<BioX.atom.size(); n++) {
                  Atom at = BioX.atom.get (n);
                  if (str.equals (at.lig)) {
                    at.showIt = true;
                  } else {
                    at.showIt = false;
                  }
                }
                BioX.panel.display();
                break;
              }
            }
          } else {
            // With nothing checked, the last ligand is chosen.
            JCheckBox cb = BioX.ligBox.get (num-1);
            String str = cb.getActionCommand();
            cb.setSelected (true);
            for (int n=0; n<BioX.atom.size(); n++) {
              Atom at = BioX.atom.get (n);
              if (str.equals (at.lig)) {
                at.showIt = true;
              } else {
                at.showIt = false;
              }
            }
            BioX.panel.display();
          }
        }
      });
    }
    return showPreviousButton;
  }

  private JButton getHideAllButton()  {
    if (hideAllButton == null) {
      hideAllButton = new JButton ("Hide all");
      hideAllButton.setFont (font);
      hideAllButton.addActionListener (new ActionListener()  {
        public void actionPerformed (ActionEvent e) {
          // Clears all boxes and hides every atom before redrawing.
          for (int i=0; i<BioX.ligBox.size(); i++) {
            JCheckBox cb = BioX.ligBox.get (i);
            cb.setSelected (false);
          }
          for (int n=0; n<BioX.atom.size(); n++) {
            Atom at = BioX.atom.get (n);
            at.showIt = false;
          }
          BioX.panel.display();
        }
      });
    }
    return hideAllButton;
  }

  /**
   * Handles only the two radio buttons; Show next and Show prev. are enabled in single mode and
   * disabled in cumulative mode. Both step buttons exist by the time this runs, because
   * getControlAreaPanel builds them before attaching this listener.
   */
  public void actionPerformed (ActionEvent e) {
    String s = e.getActionCommand();
    if (s.equals ("single")) {
      BioX.singleFlag = true;
      showNextButton.setEnabled (true);
      showPreviousButton.setEnabled (true);
    } else if (s.equals ("cumul")) {
      BioX.singleFlag = false;
      showNextButton.setEnabled (false);
      showPreviousButton.setEnabled (false);
    }
  }
}
