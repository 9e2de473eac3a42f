import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import javax.media.opengl.GLEventListener;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * One BioX object serves as window adapter, OpenGL event listener, and key, mouse, motion and
 * component listener. Every such event for the views it is registered on comes to this class.
 */
public class BioX
   extends WindowAdapter
   implements ActionListener,GLEventListener,KeyListener,MouseListener,MouseMotionListener,ComponentListener {

//----- global variables -----

   static String libDirectory;
   /**
    * Static, so every BioX object shares one pair of toolbars, filled in by initToolbar.
    */
   static JToolBar bar1,bar2;

//----- create buttons -----

 private void initToolbar(){
  // Builds both toolbars from the icon files under libDirectory, so it must run after libDirectory
  // is set. Calling it again puts new toolbars in bar1 and bar2, and a toolbar already placed in a
  // window stays there. Every handler runs on the BioX object that made this call.
  bar1=new JToolBar();
  // A non-floatable toolbar cannot be dragged out of its window, so it always stays where it was
  // placed.
  bar1.setFloatable(false);
  // libDirectory is joined to the relative path with no separator, so it must already end in one.
  // For example, "lib/" gives "lib/Buttons/RenderButton.gif". If libDirectory is still null, Java
  // string joining gives "nullButtons/RenderButton.gif".
  String s=libDirectory+"Buttons/RenderButton.gif";
  // ImageIcon reports a missing or unreadable file through its load status, not by throwing. A
  // wrong path therefore shows up only as a button with no picture.
  Icon icon=new ImageIcon(s);
  JButton renderButton=new JButton(icon);
   // With no border painted, only the icon shows. The tooltip is then the only text the user sees
   // for this button.
   renderButton.setBorderPainted(false);
   renderButton.setToolTipText("write image file");
   // Each button gets its own anonymous listener that forwards to a named handler on this object.
   // Clicks on these buttons therefore never go through BioX's own actionPerformed.
   renderButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     // Action events from a JButton arrive on the Swing event thread, so a slow handler holds up
     // repainting and further input until it returns.
     renderButtonAction(evt);
    }
   });
  // Buttons appear in the order they are added, so reordering these add calls reorders the
  // toolbar.
  bar1.add(renderButton);
  // The locals s and icon are reused for each button. Reassigning them leaves earlier buttons
  // unchanged, since each JButton keeps the Icon object it was built with.
  s=libDirectory+"Buttons/TorsionButton.gif";
  icon=new ImageIcon(s);
  JButton torsionButton=new JButton(icon);
   torsionButton.setBorderPainted(false);
   torsionButton.setToolTipText("change torsion angle");
   torsionButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     torsionButtonAction(evt);
    }
   });
  bar1.add(torsionButton);
  s=libDirectory+"Buttons/TorsionPlusButton.gif";
  icon=new ImageIcon(s);
  JButton torsionPlusButton=new JButton(icon);
   torsionPlusButton.setBorderPainted(false);
   torsionPlusButton.setToolTipText("change torsion positive");
   torsionPlusButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     torsionPlusButtonAction(evt);
    }
   });
   bar1.add(torsionPlusButton);
   s=libDirectory+"Buttons/TorsionMinusButton.gif";
  icon=new ImageIcon(s);
  JButton torsionMinusButton=new JButton(icon);
   torsionMinusButton.setBorderPainted(false);
   torsionMinusButton.setToolTipText("change torsion negative");
   torsionMinusButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     torsionMinusButtonAction(evt);
    }
   });
   bar1.add(torsionMinusButton);
   s=libDirectory+"Buttons/GeometryButton.gif";
  icon=new ImageIcon(s);
  JButton geometryButton=new JButton(icon);
   geometryButton.setBorderPainted(false);
   geometryButton.setToolTipText("calculate geometry");
   geometryButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     geometryButtonAction(evt);
    }
   });
  bar1.add(geometryButton);
  s=libDirectory+"Buttons/InterDistButton.gif";
  icon=new ImageIcon(s);
  JButton interDistButton=new JButton(icon);
   interDistButton.setBorderPainted(false);
   interDistButton.setToolTipText("make interatomic distances");
   interDistButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     interDistButtonAction(evt);
    }
   });
  bar1.add(interDistButton);
  s=libDirectory+"Buttons/LabelOneButton.gif";
  icon=new ImageIcon(s);
  JButton labelOneButton=new JButton(icon);
   labelOneButton.setBorderPainted(false);
   labelOneButton.setToolTipText("label atoms one by one");
   labelOneButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     labelOneButtonAction(evt);
    }
   });
  bar1.add(labelOneButton);
  s=libDirectory+"Buttons/LabelAllButton.gif";
  icon=new ImageIcon(s);
  JButton labelAllButton=new JButton(icon);
   labelAllButton.setBorderPainted(false);
   labelAllButton.setToolTipText("label all atoms one");
   labelAllButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     labelAllButtonAction(evt);
    }
   });
  bar1.add(labelAllButton);
  s=libDirectory+"Buttons/ResidueButton.gif";
  icon=new ImageIcon(s);
  JButton residueButton=new JButton(icon);
   residueButton.setBorderPainted(false);
   residueButton.setToolTipText("label residues");
   residueButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     // This handler's name does not follow the button's name: residueButton forwards to
     // labelResidueButtonAction.
     labelResidueButtonAction(evt);
    }
   });
  bar1.add(residueButton);
  s=libDirectory+"Buttons/CenterButton.gif";
  icon=new ImageIcon(s);
  JButton centerButton=new JButton(icon);
   centerButton.setBorderPainted(false);
   centerButton.setToolTipText("center model");
   centerButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     centerButtonAction(evt);
    }
   });
  bar1.add(centerButton);
  s=libDirectory+"Buttons/MakeBondButton.gif";
  icon=new ImageIcon(s);
  JButton makeBondButton=new JButton(icon);
   makeBondButton.setBorderPainted(false);
   makeBondButton.setToolTipText("make a bond");
   makeBondButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     makeBondButtonAction(evt);
    }
   });
  bar1.add(makeBondButton);
  s=libDirectory+"Buttons/BreakBondButton.gif";
  icon=new ImageIcon(s);
  JButton breakBondButton=new JButton(icon);
   breakBondButton.setBorderPainted(false);
   breakBondButton.setToolTipText("break a bond");
   breakBondButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     breakBondButtonAction(evt);
    }
   });
  bar1.add(breakBondButton);
  s=libDirectory+"Buttons/RotCenterButton.gif";
  icon=new ImageIcon(s);
  JButton rotCenterButton=new JButton(icon);
   rotCenterButton.setBorderPainted(false);
   rotCenterButton.setToolTipText("select new rotation center");
   rotCenterButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     rotCenterButtonAction(evt);
    }
   });
  bar1.add(rotCenterButton);
  s=libDirectory+"Buttons/AddAtomButton.gif";
  icon=new ImageIcon(s);
  JButton addAtomButton=new JButton(icon);
   addAtomButton.setBorderPainted(false);
   addAtomButton.setToolTipText("add single H atom");
   addAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     // addAtomButton forwards to addSingleHButtonAction, which matches its tooltip rather than its
     // variable name.
     addSingleHButtonAction(evt);
    }
   });
  bar1.add(addAtomButton);
  s=libDirectory+"Buttons/DeleteAtomButton.gif";
  icon=new ImageIcon(s);
  JButton deleteAtomButton=new JButton(icon);
   deleteAtomButton.setBorderPainted(false);
   deleteAtomButton.setToolTipText("delete atoms one by one");
   deleteAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     deleteAtomButtonAction(evt);
    }
   });
  bar1.add(deleteAtomButton);
  s=libDirectory+"Buttons/DeleteMoleculeButton.gif";
  icon=new ImageIcon(s);
  JButton deleteMoleculeButton=new JButton(icon);
   deleteMoleculeButton.setBorderPainted(false);
   deleteMoleculeButton.setToolTipText("remove molecule");
   deleteMoleculeButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     // deleteMoleculeButton forwards to removeMoleculeAction. The handler name does not follow the
     // button name or icon file.
     removeMoleculeAction(evt);
    }
   });
  bar1.add(deleteMoleculeButton);
  s=libDirectory+"Buttons/Save1Button.gif";
  icon=new ImageIcon(s);
  // Each save slot is added directly before the button that retrieves the same slot number. The
  // four pairs sit side by side on the toolbar.
  JButton deposit1Button=new JButton(icon);
   deposit1Button.setBorderPainted(false);
   deposit1Button.setToolTipText("deposit model on BioX.sav1");
   deposit1Button.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     deposit1ButtonAction(evt);
    }
   });
  bar1.add(deposit1Button);
  s=libDirectory+"Buttons/Retrieve1Button.gif";
  icon=new ImageIcon(s);
  JButton retrieve1Button=new JButton(icon);
   retrieve1Button.setBorderPainted(false);
   retrieve1Button.setToolTipText("retrieve model 1");
   retrieve1Button.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     retrieve1ButtonAction(evt);
    }
   });
  bar1.add(retrieve1Button);
  s=libDirectory+"Buttons/Save2Button.gif";
  icon=new ImageIcon(s);
  JButton deposit2Button=new JButton(icon);
   deposit2Button.setBorderPainted(false);
   deposit2Button.setToolTipText("deposit model 2 on BioX.sav2");
   deposit2Button.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     deposit2ButtonAction(evt);
    }
   });
  bar1.add(deposit2Button);
  s=libDirectory+"Buttons/Retrieve2Button.gif";
  icon=new ImageIcon(s);
  JButton retrieve2Button=new JButton(icon);
   retrieve2Button.setBorderPainted(false);
   retrieve2Button.setToolTipText("retrieve model 2");
   retrieve2Button.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     retrieve2ButtonAction(evt);
    }
   });
  bar1.add(retrieve2Button);
  s=libDirectory+"Buttons/Save3Button.gif";
  icon=new ImageIcon(s);
  JButton deposit3Button=new JButton(icon);
   deposit3Button.setBorderPainted(false);
   deposit3Button.setToolTipText("deposit model 3 on BioX.sav3");
   deposit3Button.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     deposit3ButtonAction(evt);
    }
   });
  bar1.add(deposit3Button);
  s=libDirectory+"Buttons/Retrieve3Button.gif";
  icon=new ImageIcon(s);
  JButton retrieve3Button=new JButton(icon);
   retrieve3Button.setBorderPainted(false);
   retrieve3Button.setToolTipText("retrieve model 3");
   retrieve3Button.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     retrieve3ButtonAction(evt);
    }
   });
  bar1.add(retrieve3Button);
  s=libDirectory+"Buttons/Save4Button.gif";
  icon=new ImageIcon(s);
  JButton deposit4Button=new JButton(icon);
   deposit4Button.setBorderPainted(false);
   deposit4Button.setToolTipText("deposit model on BioX.sav4");
   deposit4Button.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     deposit4ButtonAction(evt);
    }
   });
  bar1.add(deposit4Button);
  s=libDirectory+"Buttons/Retrieve4Button.gif";
  icon=new ImageIcon(s);
  JButton retrieve4Button=new JButton(icon);
   retrieve4Button.setBorderPainted(false);
   retrieve4Button.setToolTipText("retrieve model 4");
   retrieve4Button.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     retrieve4ButtonAction(evt);
    }
   });
  bar1.add(retrieve4Button);

  // The second toolbar holds remove-all, the bond and connect tools, the fragment buttons and the
  // element buttons. It is built the same way as bar1 and also fixed in place.
  bar2=new JToolBar();
  // Kept non-floatable like bar1, so both toolbars stay in the layout they were added to.
  bar2.setFloatable(false);
  // The remove-all button comes first on bar2, away from the single-molecule delete button on
  // bar1.
  s=libDirectory+"Buttons/DeleteAllButton.gif";
  icon=new ImageIcon(s);
  JButton deleteAllButton=new JButton(icon);
   deleteAllButton.setBorderPainted(false);
   deleteAllButton.setToolTipText("remove all models");
   deleteAllButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     deleteAllButtonAction(evt);
    }
   });
  bar2.add(deleteAllButton);
  s=libDirectory+"Buttons/DoubleBondButton.gif";
  icon=new ImageIcon(s);
  JButton doubleBondButton=new JButton(icon);
   doubleBondButton.setBorderPainted(false);
   doubleBondButton.setToolTipText("make a double/triple bond");
   doubleBondButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     doubleBondButtonAction(evt);
    }
   });
  bar2.add(doubleBondButton);
  s=libDirectory+"Buttons/DBWithHButton.gif";
  icon=new ImageIcon(s);
  JButton dbWithHButton=new JButton(icon);
   dbWithHButton.setBorderPainted(false);
   dbWithHButton.setToolTipText("double bond with H atoms");
   dbWithHButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     dbWithHButtonAction(evt);
    }
   });
  bar2.add(dbWithHButton);
  s=libDirectory+"Buttons/ConnectButton.gif";
  icon=new ImageIcon(s);
  JButton connectButton=new JButton(icon);
   connectButton.setBorderPainted(false);
   connectButton.setToolTipText("connect two models");
   connectButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     connectButtonAction(evt);
    }
   });
  bar2.add(connectButton);
  s=libDirectory+"Buttons/CarbonylButton.gif";
  icon=new ImageIcon(s);
  JButton carbonylButton=new JButton(icon);
   carbonylButton.setBorderPainted(false);
   carbonylButton.setToolTipText("add C=O fragment");
   carbonylButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     carbonylButtonAction(evt);
    }
   });
  bar2.add(carbonylButton);
  s=libDirectory+"Buttons/EthyleneButton.gif";
  icon=new ImageIcon(s);
  JButton ethyleneButton=new JButton(icon);
   ethyleneButton.setBorderPainted(false);
   ethyleneButton.setToolTipText("add C=C fragment");
   ethyleneButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     ethyleneButtonAction(evt);
    }
   });
  bar2.add(ethyleneButton);
  s=libDirectory+"Buttons/MethanButton.gif";
  icon=new ImageIcon(s);
  JButton methanButton=new JButton(icon);
   methanButton.setBorderPainted(false);
   methanButton.setToolTipText("add CH4 fragment");
   methanButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     methanButtonAction(evt);
    }
   });
  bar2.add(methanButton);
  s=libDirectory+"Buttons/AminButton.gif";
  icon=new ImageIcon(s);
  JButton aminButton=new JButton(icon);
   aminButton.setBorderPainted(false);
   aminButton.setToolTipText("add NH3 fragment");
   aminButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     aminButtonAction(evt);
    }
   });
  bar2.add(aminButton);
  s=libDirectory+"Buttons/NitroButton.gif";
  icon=new ImageIcon(s);
  JButton nitroButton=new JButton(icon);
   nitroButton.setBorderPainted(false);
   nitroButton.setToolTipText("add NO2 fragment");
   nitroButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     nitroButtonAction(evt);
    }
   });
  bar2.add(nitroButton);
  s=libDirectory+"Buttons/WaterButton.gif";
  icon=new ImageIcon(s);
  JButton waterButton=new JButton(icon);
   waterButton.setBorderPainted(false);
   waterButton.setToolTipText("add H2O fragment");
   waterButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     waterButtonAction(evt);
    }
   });
  bar2.add(waterButton);
  s=libDirectory+"Buttons/AcidButton.gif";
  icon=new ImageIcon(s);
  JButton acidButton=new JButton(icon);
   acidButton.setBorderPainted(false);
   acidButton.setToolTipText("add COO- fragment");
   acidButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     acidButtonAction(evt);
    }
   });
  bar2.add(acidButton);
  s=libDirectory+"Buttons/CONButton.gif";
  icon=new ImageIcon(s);
  JButton conButton=new JButton(icon);
   conButton.setBorderPainted(false);
   conButton.setToolTipText("add CON fragment");
   conButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     conButtonAction(evt);
    }
   });
  bar2.add(conButton);
  s=libDirectory+"Buttons/NCOButton.gif";
  icon=new ImageIcon(s);
  JButton ncoButton=new JButton(icon);
   ncoButton.setBorderPainted(false);
   ncoButton.setToolTipText("add NCO fragment");
   ncoButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     ncoButtonAction(evt);
    }
   });
  bar2.add(ncoButton);
  s=libDirectory+"Buttons/SulfonamidButton.gif";
  icon=new ImageIcon(s);
  JButton sulfonamidButton=new JButton(icon);
   sulfonamidButton.setBorderPainted(false);
   sulfonamidButton.setToolTipText("add sulfonamid fragment");
   sulfonamidButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     sulfonamidButtonAction(evt);
    }
   });
  bar2.add(sulfonamidButton);
  // The element buttons from here on each forward to a handler whose name starts with the same
  // element symbol as the button.
  s=libDirectory+"Buttons/CAtomButton.gif";
  icon=new ImageIcon(s);
  JButton CAtomButton=new JButton(icon);
   CAtomButton.setBorderPainted(false);
   CAtomButton.setToolTipText("change to C atom");
   CAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     CAtomButtonAction(evt);
    }
   });
  bar2.add(CAtomButton);
  s=libDirectory+"Buttons/NAtomButton.gif";
  icon=new ImageIcon(s);
  JButton NAtomButton=new JButton(icon);
   NAtomButton.setBorderPainted(false);
   NAtomButton.setToolTipText("change to N atom");
   NAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     NAtomButtonAction(evt);
    }
   });
  bar2.add(NAtomButton);
  s=libDirectory+"Buttons/OAtomButton.gif";
  icon=new ImageIcon(s);
  JButton OAtomButton=new JButton(icon);
   OAtomButton.setBorderPainted(false);
   OAtomButton.setToolTipText("change to O atom");
   OAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     OAtomButtonAction(evt);
    }
   });
  bar2.add(OAtomButton);
  s=libDirectory+"Buttons/HAtomButton.gif";
  icon=new ImageIcon(s);
  JButton HAtomButton=new JButton(icon);
   HAtomButton.setBorderPainted(false);
   HAtomButton.setToolTipText("change to H atom");
   HAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     HAtomButtonAction(evt);
    }
   });
  bar2.add(HAtomButton);
  s=libDirectory+"Buttons/PAtomButton.gif";
  icon=new ImageIcon(s);
  JButton PAtomButton=new JButton(icon);
   PAtomButton.setBorderPainted(false);
   PAtomButton.setToolTipText("change to P atom");
   PAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     PAtomButtonAction(evt);
    }
   });
  bar2.add(PAtomButton);
  s=libDirectory+"Buttons/SAtomButton.gif";
  icon=new ImageIcon(s);
  JButton SAtomButton=new JButton(icon);
   SAtomButton.setBorderPainted(false);
   SAtomButton.setToolTipText("change to S atom");
   SAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     SAtomButtonAction(evt);
    }
   });
  bar2.add(SAtomButton);
  s=libDirectory+"Buttons/FAtomButton.gif";
  icon=new ImageIcon(s);
  JButton FAtomButton=new JButton(icon);
   FAtomButton.setBorderPainted(false);
   FAtomButton.setToolTipText("change to F atom");
   FAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     FAtomButtonAction(evt);
    }
   });
  bar2.add(FAtomButton);
  s=libDirectory+"Buttons/ClAtomButton.gif";
  icon=new ImageIcon(s);
  JButton ClAtomButton=new JButton(icon);
   ClAtomButton.setBorderPainted(false);
   ClAtomButton.setToolTipText("change to Cl atom");
   ClAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     ClAtomButtonAction(evt);
    }
   });
  bar2.add(ClAtomButton);
  s=libDirectory+"Buttons/BrAtomButton.gif";
  icon=new ImageIcon(s);
  JButton BrAtomButton=new JButton(icon);
   BrAtomButton.setBorderPainted(false);
   BrAtomButton.setToolTipText("change to Br atom");
   BrAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     BrAtomButtonAction(evt);
    }
   });
  bar2.add(BrAtomButton);
  // The last element button's tooltip says it changes to any atom, unlike the fixed symbols before
  // it.
  s=libDirectory+"Buttons/XAtomButton.gif";
  icon=new ImageIcon(s);
  JButton XAtomButton=new JButton(icon);
   XAtomButton.setBorderPainted(false);
   XAtomButton.setToolTipText("change to any atom");
   XAtomButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
     XAtomButtonAction(evt);
    }
   });
  bar2.add(XAtomButton);
 }
}
