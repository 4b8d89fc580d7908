/*
 * Shows a SanData structure as a tree on the left of a split pane, a form of the selected node's
 * value members on the right, and a breadcrumb row of actions above. setData builds a new node
 * tree: each node turns its class's Object and List members into child nodes, then the root hands
 * each child its SanObject or SanList from the data, level by level. Selecting a node rebuilds the
 * breadcrumb row and the form from that node. Every button handler changes the underlying data and
 * then calls refresh, which rebuilds the whole tree from data and reselects the previously
 * selected row number.
 */
package com.elbelio.lanvivan.gui;

import com.elbelio.lanvivan.data.SanClass;
import com.elbelio.lanvivan.data.SanData;
import com.elbelio.lanvivan.data.SanDataException;
import com.elbelio.lanvivan.data.SanDataUtility;
import com.elbelio.lanvivan.data.SanList;
import com.elbelio.lanvivan.data.SanObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

//SanDataをツリーとフォームで表示・編集するJPanelを提供する。
public class SanTreeAndFormPane extends JPanel{
	
	// メンバ変数--------------------------------------------------
	protected Frame owner;

	/**
	 * Breadcrumb row above the split pane; viewBreadcrumbs replaces its contents and layout on
	 * every selection change.
	 */
	protected JPanel breadcrumbs;
	/**
	 * Split pane holding the tree on the left and the members form on the right.
	 */
	protected JSplitPane treeAndFormPane;
	protected SanTree tree;
	protected JPanel membersPane;
	
	/**
	 * Data shown by the tree; it stays null until setData receives a non-null value, and refresh
	 * rebuilds the tree from it.
	 */
	protected SanData data;
	
	// コンストラクタ---------------------------------------------
	public SanTreeAndFormPane(Frame owner) {
		// メンバ変数初期化
		this.owner = owner;
		// BorderLayout lets the center panel fill the whole pane.
		this.setLayout(new BorderLayout());
		
		// コンポーネント構築
		JPanel centerPanel = new JPanel();
		// BreadCrumbs
		breadcrumbs = new JPanel();
		// TreeAndFormPane
		treeAndFormPane = new JSplitPane();
		// A 1-pixel divider between tree and form.
		treeAndFormPane.setDividerSize(1);
		// Tree
		tree = new SanTree();
		// The tree scrolls on its own, independent of the form.
		JScrollPane treeScrollPane = new JScrollPane(tree);
		treeAndFormPane.setLeftComponent(treeScrollPane);
		// MembersPane
		membersPane = new JPanel();
		// The members form gets its own scroll pane, so long member lists scroll without moving
		// the tree.
		JScrollPane formScrollPane = new JScrollPane(membersPane);
		treeAndFormPane.setRightComponent(formScrollPane);
		
		// レイアウト
		centerPanel.setLayout(SanGuiUtility.createGroupLayout(centerPanel,
				true, true,
				new Component[][] {
				{breadcrumbs},
				{treeAndFormPane}
				}));
		
		this.add(centerPanel, BorderLayout.CENTER);
		
		// 初期表示
		viewBreadcrumbs();
		// With nothing selected yet, the breadcrumb row shows the "Not selected" placeholder and
		// the members pane stays empty.
		viewMembersPane();
	}
	
	// メソッド----------------------------------------------------
	// ツリーとフォームの境界位置を設定する
	public void setDividerLocation(int location) {
		// Passes the divider position straight to the split pane.
		treeAndFormPane.setDividerLocation(location);
	}
	
	public void setData(SanData data) {
		// A null argument is ignored, so the previous data and tree stay in place.
		if (data == null) {
			return;
		}
		this.data = data;
		// Builds a new root node and model; earlier nodes, selection and expansion state are
		// discarded.
		tree.setData(data);
		// Expands every node, so the whole structure is visible after loading.
		tree.expandAllPath();
	}
	
	/**
	 * Rebuilds the tree after a data change and restores the selection by row number, not by node,
	 * because setData creates all new nodes. If rows were added or removed above the selection,
	 * the same row number lands on a different node.
	 */
	public void refresh() {
		// Read before the model is replaced, while the old rows still exist.
		int[] selectedRows = tree.getSelectionRows();

		// 画面を再構築する
		tree.setData(data);
		tree.expandAllPath();

		// Null when nothing was selected; single selection mode means at most one row, so only
		// index 0 is used.
		if (selectedRows != null) {
			// Selecting the row fires valueChanged, which rebuilds the breadcrumb row and the
			// members pane for the new node.
			tree.setSelectionRow(selectedRows[0]);
		}
	}
	
	/**
	 * Fills the breadcrumb row from the selected node, or with a placeholder row when nothing is
	 * selected.
	 */
	protected void viewBreadcrumbs() {
		breadcrumbs.removeAll();
		
		TreePath path = tree.getSelectionPath();
		if (path != null) {
			Object[] nodes = path.getPath();
			// The last path element is the selected node; the cast holds because every node this
			// class creates is a SanNode subclass.
			SanNode node = (SanNode)nodes[nodes.length - 1];
			List<List<Component>> components = node.breadCrumbsComponents();
			breadcrumbs.setLayout(SanGuiUtility.createGroupLayout(breadcrumbs,
					true, false, components));
		}
		else {
			// The placeholder keeps the label, gap and button shape of the nodes' rows, but its
			// button is disabled.
			List<List<Component>> components = new ArrayList<List<Component>>();
			
			List<Component> message = new ArrayList<Component>();
			message.add(SanGuiUtility.newLabel("Not selected", 0, 0));
			message.add(SanGuiUtility.newBlank());
			JButton backbutton = SanGuiUtility.newButton(" ");
			backbutton.setEnabled(false);
			message.add(backbutton);
			components.add(message);
			
			breadcrumbs.setLayout(SanGuiUtility.createGroupLayout(breadcrumbs,
					true, false, components));
		}
	}
	
	// Viewを構築する
	protected void viewMembersPane() {
		// Old components are removed first; when nothing is selected the pane stays empty.
		membersPane.removeAll();
		
		TreePath path = tree.getSelectionPath();
		if (path != null) {
			Object[] nodes = path.getPath();
			SanNode node = (SanNode)nodes[nodes.length - 1];
			// List nodes return null here, and object nodes return null when their class has no
			// value members.
			List<List<Component>> components = node.membersPaneComponents();
			membersPane.setLayout(SanGuiUtility.createGroupLayout(membersPane,
					true, true, components));
		}
	}
	
	//データ全体を示すTreeをJSplitPaneに表示するクラス。
	protected class SanTree extends JTree implements TreeSelectionListener {
		// コンストラクタ-------------------------------------------
		protected SanTree() {
			// Starts with an empty model whose root is null; setData installs the real root.
			super(new DefaultTreeModel(null));
			// The tree listens to its own selection, so valueChanged can call the outer pane's
			// view methods.
			this.addTreeSelectionListener(this);
			// Single selection lets getSelectionRows and getSelectionPath each describe exactly
			// the one node shown.
			this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		}
		
		// メソッド-------------------------------------------------
		protected void setData(SanData data) {
			// The SanDataNode constructor builds the whole subtree and binds it to the data before
			// the model is set.
			DefaultMutableTreeNode systemNode = new SanDataNode(data);
			this.setModel(new DefaultTreeModel(systemNode));
		}
		
		// override
		public void valueChanged(TreeSelectionEvent e) {
			// Breadcrumbsを再構築する
			viewBreadcrumbs();
			
			// MembersPaneを再構築する
			viewMembersPane();
		}
		
		public void expandAllPath() {
			// Expects a root installed by setData; with the initial empty model the root is null.
			SanNode node = (SanNode)this.getModel().getRoot();
			node.expandAllPath(this);
		}
	}

	// ノードの情報を保持するクラス
	protected abstract class SanNode extends DefaultMutableTreeNode implements ActionListener {
		// メンバ変数-----------------------------------------------
		protected SanClass clazz;
		/**
		 * Data object bound to this node; null means the value is absent, which disables the
		 * node's fields and most of its buttons.
		 */
		protected SanObject obj;
		/**
		 * Index-aligned with clazz.memberClassList(): Object and List members get null entries so
		 * a Set button's position equals its member's position. For members [name:String,
		 * child:Object, age:int] the list is [Set, null, Set], and pressing the second Set gives
		 * index 2.
		 */
		protected List<JButton> memberButtons;

		/**
		 * Dialog state: openDialogForSettigObjectMember fills these three fields, and
		 * setDialogValueToObjectMember reads them when OK arrives.
		 */
		protected SanDialog dialog;
		protected SanClass settingMemberClass;
		protected JTextField memberField;
		
		// コンストラクタ-------------------------------------------
		private SanNode(SanClass clazz) {
			// The SanClass is the tree node's user object, but each subclass overrides toString
			// for the label shown.
			super(clazz);
			this.clazz = clazz;
			// Subclasses bind data later through their initialize methods.
			this.obj = null;
		}
		
		// メソッド-------------------------------------------------
		//メンバのうちObject型・List型のものを子ノードとして追加する。
		protected void createChildNode() {
			// Only Object and List members become child nodes; value members are shown in the form
			// instead.
			for (SanClass memberClass: clazz.memberClassList()) {
				// Type names are matched exactly; members of any other type get no node and appear
				// in the form instead.
				if (memberClass.type().equals("Object")) {
					// Child constructors call createChildNode themselves, so the whole class
					// structure becomes nodes recursively before any data is bound.
					add(new SanObjNode(memberClass));
				}
				else if (memberClass.type().equals("List")) {
					add(new SanListNode(memberClass));
				}
			}
		}
		
		//このノードと下位のノードを再帰的に展開する。
		protected void expandAllPath(SanTree tree) {
			// Expands this node before its children; on a leaf node expandPath has no effect.
			tree.expandPath(new TreePath(this.getPath()));
			Enumeration children = this.children();
			while (children.hasMoreElements()) {
				// The cast holds because children are only ever SanObjNode, SanListNode or
				// SanListElementNode.
				SanNode child = (SanNode)children.nextElement();
				child.expandAllPath(tree);
			}
		}
		
		// override
		public abstract String toString();
		
		//ノード名
		protected abstract String name();
		
		//BreadCrumbsを構築する
		protected abstract List<List<Component>> breadCrumbsComponents();

		//MembersPaneを構築する（子クラスでOverrideする）
		protected abstract List<List<Component>> membersPaneComponents();

		//Objectのメンバを表示するコンポーネントを構築する。
		protected List<List<Component>> createObjectMembersPaneComponents() {
			List<List<Component>> components = new ArrayList<List<Component>>();
			// Recreated on every build, so a Set button is matched only against the buttons of the
			// latest form.
			memberButtons = new ArrayList<JButton>();
			for (SanClass memberClass: clazz.memberClassList()) {
				String key = memberClass.key();
				String type = memberClass.type();
				
				// 値なし
				if (type.equals("Object") || type.equals("List")) {
					// Placeholder that keeps memberButtons aligned with the member index.
					memberButtons.add(null);
				}
				// 値あり
				else {
					List<Component> member = new ArrayList<Component>();
					member.add(SanGuiUtility.newLabel(key, 0, 0));
					member.add(SanGuiUtility.newLabel(String.format("(type:%s)", type), 0, 0));
					
					// Local field, separate from the memberField member used by the dialog; it
					// only displays the current value.
					JTextField memberField = SanGuiUtility.newTextField("", 200, 0);
					// Numeric types are right-aligned; the dialog uses the same type list.
					if (type.equals("int") || type.equals("long") ||
						type.equals("float") || type.equals("double")) {
						memberField.setHorizontalAlignment(JTextField.RIGHT);
					}
					
					// Without a bound object there is no value to show, so the field is disabled.
					if (obj == null) {
						memberField.setEnabled(false);
					}
					else {
						try {
							// Values are not typed here; changes go through the Set dialog.
							memberField.setEditable(false);								
							String value = obj.getMemberToString(key);
							memberField.setText(value);
						} catch (SanDataException e) {
							// On failure the field stays empty and only a stack trace is printed.
							e.printStackTrace();
						}
					}
					member.add(memberField);
					
					JButton okButton = SanGuiUtility.newButton("Set");
					// Set buttons reach this node's actionPerformed, where they fall into the
					// final branch that opens the dialog.
					okButton.addActionListener(this);
					if (obj == null) {
						okButton.setEnabled(false);
					}
					memberButtons.add(okButton);
					member.add(okButton);
					
					components.add(member);
				}
			}
			
			// Returns null rather than an empty list when the class has no value members.
			if (components.size() == 0) {
				return null;
			}
			
			return components;
		}
		
		// Dialog:Objectの内容
		protected void openDialogForSettigObjectMember(ActionEvent e) {
			
			// Finds which Set button fired; null entries are skipped, and each button is a
			// distinct object, so at most one index matches.
			for (int index=0; index < memberButtons.size(); index++) {
				if (memberButtons.get(index) != null &&	e.getSource().equals(memberButtons.get(index))) {
					
					// The member is looked up on the object by the same index the button holds.
					settingMemberClass = obj.memberClass(index);
					String type = settingMemberClass.type();
					
					// valueField
					List<List<Component>> components = new ArrayList<List<Component>>();
					List<Component> member = new ArrayList<Component>();
					member.add(SanGuiUtility.newLabel(settingMemberClass.key(), 0, 0));
					member.add(SanGuiUtility.newLabel(String.format("(type:%s)", settingMemberClass.type()),
							0, 0));
					// Kept in the memberField field so setDialogValueToObjectMember can read the
					// entered text after OK.
					memberField = SanGuiUtility.newTextField("", 200, 0);
					if (type.equals("int") || type.equals("long") ||
						type.equals("float") || type.equals("double")) {
						memberField.setHorizontalAlignment(JTextField.RIGHT);
					}
	
					member.add(memberField);
					components.add(member);
					
					// This node is passed as the listener; the dialog's OK event comes back to
					// actionPerformed, which tells it apart by comparing with
					// dialog.getOkButton().
					dialog = new SanDialog(owner, memberButtons.get(index), "Set", this, components,
							JOptionPane.OK_CANCEL_OPTION);
					dialog.setVisible(true);
				}
			}
		}
		
		/**
		 * Parses and stores the dialog text, then clears the dialog state. If parsing throws, the
		 * state is kept and the dialog is not closed, so the user can correct the value and press
		 * OK again.
		 */
		protected void setDialogValueToObjectMember() {
			try {
				String value = memberField.getText();
				// Debug print of the raw entered text.
				System.out.println("value = " + value);
				// The object converts the text according to the member's type; a bad value
				// surfaces as SanDataException.
				obj.parseAndPutMember(settingMemberClass.key(), value);
				settingMemberClass = null;
				memberField = null;
				
				dialog.close();
				dialog = null;
			}
			catch (SanDataException e) {
				SanExceptionDialog.viewExceptionDialog(owner, e);
			}
		}
	}
	
	//Dataのルートノードを操作するクラス
	protected class SanDataNode extends SanNode implements ActionListener {
		//メンバ変数
		protected HashMap<String, SanNode> nodes;
		
		// BreadCrumbsのButton
		protected JButton saveButton;
		protected JButton readButton;
		
		// コンストラクタ
		protected SanDataNode(SanData obj) {
			// The SanData serves both as the class description passed to super and, below, as the
			// bound object.
			super(obj);
			this.obj = obj;
			
			// Must exist before createChildNode, because the overridden add stores each child in
			// this map.
			nodes = new HashMap<String, SanNode>();
			createChildNode();
			// Binds the data only after all child nodes exist, since binding walks the map filled
			// by add.
			initiailze(obj);
		}
		
		// override
		public void add(MutableTreeNode newChild) {		
			// Debug print of each child added.
			if (newChild == null) System.out.println("SanDataNode.add()");
			else System.out.println("SanDataNode.add()" + newChild.toString());

			super.add(newChild);
			
			//子要素であるSanNodeを、子要素の名前とのペアとしてnodesに保持させている。nodesはinitiailzeメソッドで使用。
			if (newChild instanceof SanNode) {
				// Keyed by the child's name(), which is its member key; initiailze uses the same
				// key with getObj or getList. A duplicate key replaces the earlier entry.
				nodes.put(((SanNode)newChild).name(), (SanNode)newChild);
			}
		}
		
		// override---------------------------------------------
		public String toString() {
			return String.format("%s (type:Data)", clazz.key());
		}
		
		protected String name() {
			return clazz.key();
		}
		
		// request-----------------------------------------------
		protected void initiailze(SanObject obj) {
			// Debug print.
			System.out.println("SanDataNode.initiailze()");
			this.obj = obj;
			if (obj == null) {
				return;
			}
			
			//SanDataNodeのnodesは、addメソッド時に格納される。格納された子要素毎にinitializeメソッドが呼ばれており、以後は同じフローで初期化が行われる。
			for (Map.Entry<String, SanNode> entry: nodes.entrySet()) {
				//childNodeはSanDataNodeの子要素となるので、add時に格納したnodesを、SanDataNodeの子要素のオブジェクトとしてchildNodeに持たせる。
				SanNode childNode = entry.getValue();
				// A lookup failure is only printed; that child keeps the null obj it was built
				// with, so it shows as absent.
				try {
					// Direct children here come only from createChildNode, so they are object or
					// list nodes.
					if (childNode instanceof SanObjNode) {
						((SanObjNode)childNode).initialize(obj.getObj(entry.getKey()));
					}
					else if (childNode instanceof SanListNode) {
						((SanListNode)childNode).initialize(obj.getList(entry.getKey()));
					}
				} catch (SanDataException ex) {
					ex.printStackTrace();
				}
			}
		}
		
		//BreadCrumbsを構築するメソッド
		protected List<List<Component>> breadCrumbsComponents() {
			List<List<Component>> components = new ArrayList<List<Component>>();
			List<Component> message = new ArrayList<Component>();
			JLabel messageLabel = null;
			// Shows the object's path, or the class path followed by "= null" when the data is
			// absent.
			if (obj != null) {
				messageLabel = SanGuiUtility.newLabel(obj.objPath(), 0, 0);
			}
			else {
				messageLabel = SanGuiUtility.newLabel(
						String.format("%s = null", clazz.path()), 0, 0);
			}
			message.add(messageLabel);
			message.add(SanGuiUtility.newBlank());
			//Saveボタンの作成、リスナーへの適用、コンポーネントへの適用
			saveButton = SanGuiUtility.newButton("Save");
			saveButton.addActionListener(this);
			message.add(saveButton);
			//Readボタンの作成、リスナーへの適用、コンポーネントへの適用
			readButton = SanGuiUtility.newButton("Read");
			readButton.addActionListener(this);
			message.add(readButton);
			components.add(message);
			
			return components; 
		}
		
		//MembersPaneを構築する
		protected List<List<Component>> membersPaneComponents() {
			return createObjectMembersPaneComponents();
		}
		
		//ボタン押下時の処理
		// override
		public void actionPerformed(ActionEvent e) {
			//sourceはイベントリスナーが作動したコンポーネント
			//saveButtonがsourceとなった時に、どのような挙動になるかを設定しておく
			if (e.getSource().equals(saveButton)) {
				//ファイル選択用のダイアログを開き、どこのディレクトリに保存を行うかを決めておく。
				JFileChooser chooser = new JFileChooser();
				// Suggests a file name made of the data's key plus ".json".
				chooser.setSelectedFile(new File(obj.key() + ".json"));
				int retval = chooser.showSaveDialog(owner);
				if (retval == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile();
					// save
					try {
						// The cast holds because the root's obj is the SanData given to the
						// constructor.
						SanDataUtility.writeValueToJSON(file, (SanData)obj);
					} catch (SanDataException e1) {
						SanExceptionDialog.viewExceptionDialog(owner, e1);
					}
				}
			}
			//readButtonがsourceとなった時に、どのような挙動になるかを設定しておく
			else if (e.getSource().equals(readButton)) {
				//ファイル選択用のダイアログを開き、どこのディレクトリのファイルを取得するかを決めておく。
				JFileChooser chooser = new JFileChooser();
				int retval = chooser.showOpenDialog(owner);
				if (retval == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile();
					try {
						// Reads into the existing data object; the refresh below rebuilds the tree
						// from its new contents.
						SanDataUtility.readValueFromJSON(file, (SanData)obj);
					} catch (SanDataException e1) {
						SanExceptionDialog.viewExceptionDialog(owner, e1);
					}
				}
			}
			//dialogでOKボタンが押下されてsourceとなった時に、どのような挙動になるかを設定しておく
			else if (dialog != null && e.getSource().equals(dialog.getOkButton())) {
				// OK in this node's Set dialog.
				setDialogValueToObjectMember();
			}
			// Set Button
			else {
				//画面のSetボタンが押下された時
				openDialogForSettigObjectMember(e);
			}

			// Runs after every branch, including a cancelled file chooser or a failed operation.
			refresh();
		}
	}

	//Object型のノードを操作するクラス
	protected class SanObjNode extends SanNode implements ActionListener{
		// メンバ変数ーー--------------------------------------
		protected HashMap<String, SanNode> nodes;
		
		// BreadCrumbsのButton
		protected JButton newButton;
		protected JButton deleteButton;
		
		// コンストラクタ--------------------------------------------
		protected SanObjNode(SanClass clazz) {
			// obj stays null until the parent calls initialize.
			super(clazz);
			// Must be created before createChildNode, because the overridden add fills it.
			nodes = new HashMap<String, SanNode>();
			createChildNode();
		}
		
		// override
		public void add(MutableTreeNode newChild) {
			if (newChild == null) System.out.println("SanObjNode.add()");
			else System.out.println("SanObjNode.add()" + newChild.toString());
			// Same bookkeeping as the root: children are kept by member key for initialize.
			super.add(newChild);
			if (newChild instanceof SanNode) {
				nodes.put(((SanNode)newChild).name(), (SanNode)newChild);
			}
		}
		
		// override------------------------------------------------
		public String toString() {
			// Label shown in the tree.
			return String.format("%s (type:Object)", clazz.key());
		}
		
		protected String name() {
			return clazz.key();
		}

		// request-------------------------------------------------
		protected void initialize(SanObject obj) {
			// Debug print of the object's member keys.
			if (obj == null) System.out.println("SanObjNode.initiailze()");
			else System.out.println("SanObjNode.initiailze()" + obj.memberKeyList().toString());
			// A null object means the member is absent; the children then keep their null obj.
			this.obj = obj;
			if (obj == null) {
				return;
			}
			
			// Binds each child to the member of the same key, recursing down the tree.
			for (Map.Entry<String, SanNode> entry: nodes.entrySet()) {
				SanNode childNode = entry.getValue();
				try {
					if (childNode instanceof SanObjNode) {
						((SanObjNode)childNode).initialize(obj.getObj(entry.getKey()));
					}
					else if (childNode instanceof SanListNode) {
						((SanListNode)childNode).initialize(obj.getList(entry.getKey()));
					}
				} catch (SanDataException e) {
					// A failed lookup is only printed; that child stays unbound.
					e.printStackTrace();
				}
			}
		}
		
		//BreadCrumbsを構築するメソッド
		protected List<List<Component>> breadCrumbsComponents() {
			List<List<Component>> components = new ArrayList<List<Component>>();
			List<Component> message = new ArrayList<Component>();
			JLabel messageLabel = null;
			if (obj != null) {
				messageLabel = SanGuiUtility.newLabel(obj.objPath(), 0, 0);
			}
			else {
				messageLabel = SanGuiUtility.newLabel(String.format("%s = null", clazz.path()), 0, 0);
			}
			message.add(messageLabel);
			message.add(SanGuiUtility.newBlank());
			//newButtonの設定
			newButton = SanGuiUtility.newButton("New");
			newButton.addActionListener(this);
			//親ノードか親ノードのobjがなければ無効にする
			if (this.getParent() == null || ((SanNode)this.getParent()).obj == null) {
				// New needs an existing parent object to create this member in.
				newButton.setEnabled(false);
			}
			message.add(newButton);
			//deleteButtonの設定
			deleteButton = SanGuiUtility.newButton("Delete");
			deleteButton.addActionListener(this);
			//objがなければ無効にする
			if (obj == null) {
				// Delete needs an existing object to remove.
				deleteButton.setEnabled(false);
			}
			message.add(deleteButton);
			components.add(message);
			
			return components;
		}
		
		//MembersPaneを構築する
		protected List<List<Component>> membersPaneComponents() {
			return createObjectMembersPaneComponents();
		}

		//newButton,deleteButton等の各sourceに対してどのような動作を行うかを設定する。
		// override
		public void actionPerformed(ActionEvent e) {
			// New Button
			if (e.getSource().equals(newButton)) {
				// The parent is the root, an object node or a list element node, each of which
				// holds the object that owns this member.
				SanNode parent = (SanNode)(this.getParent());
           	 	try {
           	 		// Creates the member under this node's key; the refresh below binds the new
           	 		// object to a new node.
           	 		parent.obj.newObj(clazz.key());
				} catch (SanDataException e1) {
					// Failures are only printed; refresh still runs.
					e1.printStackTrace();
				}
            }
			// Delete Button
			else if (e.getSource().equals(deleteButton)) {
				SanNode parent = (SanNode)(this.getParent());
				try {
           	 		// Removes the member by key from the parent's object.
           	 		parent.obj.deleteObj(clazz.key());
				} catch (SanDataException e1) {
					e1.printStackTrace();
				}
            }
			// Ok Button
			else if (dialog != null && e.getSource().equals(dialog.getOkButton())) {
				// OK in this node's Set dialog.
				setDialogValueToObjectMember();
			}
			// Set Button
			else {
				//画面のSetボタンが押下された時
				openDialogForSettigObjectMember(e);
			}

			// Rebuilds the tree so the change shows; the selection is restored by row number.
			refresh();
		}
	}
	
	//SanListNodeの定義
	protected class SanListNode extends SanNode implements ActionListener {
		// メンバ変数ーー--------------------------------------
		protected SanList list;
		/**
		 * Placeholder child shown while the list is null or empty; its obj stays null, so it is
		 * labelled "[none]".
		 */
		protected SanListElementNode none;
		/**
		 * One node per non-null list object, in list order; a node's position here is the "[i]" it
		 * displays.
		 */
		protected ArrayList<SanListElementNode> elementNodes;
		
		// BreadCrumbsのButton
		protected JButton newButton;
		protected JButton deleteButton;
		
		// BreadCrumbsのButton
		protected JButton addObjButton;
		
		// コンストラクタ------------------------------------
		protected SanListNode(SanClass clazz) {
			super(clazz);
			// Element nodes use the list's SanClass, so each element gets the members that class
			// defines.
			none = new SanListElementNode(this);
			elementNodes = new ArrayList<SanListElementNode>();
			// Resolves to the tree-node add overload, not add(SanObject), because the placeholder
			// is a tree node.
			this.add(none);
		}
		
		// override
		public void add(MutableTreeNode newChild) {	
			if (newChild == null) System.out.println("SanListNode.add()");
			else System.out.println("SanListNode.add()" + newChild.toString());
			// Unlike the other nodes, keeps no name map; element nodes are tracked in elementNodes
			// instead.
			super.add(newChild);
		}
		
		// override
		public String toString() {
			return String.format("%s (type:List)", clazz.key());
		}
		
		protected String name() {
			return clazz.key();
		}

		// request-------------------------------------------------
		protected void initialize(SanList list) {
			if (list == null) System.out.println("SanListNode.initiailze()");
			else System.out.println("SanListNode.initiailze()" + list.memberKeyList().toString() + "list.size()=" + list.size());
			// Removes every child, including the placeholder, before rebuilding from the list.
			this.clear();
			this.list = list;
			
			// A null or empty list shows only the "[none]" placeholder.
			if (list == null || list.size() == 0) {
				this.add(none);
			}
			else {
				for (SanObject obj: list) {
					// Null entries get no node, so element indices count only the non-null
					// objects.
					if (obj != null) {
						// Resolves to add(SanObject), which builds a bound element node.
						this.add(obj);
					}
				}
			}
		}
		
		protected void clear() {
			// Both element sets are cleared together so elementNodes matches the children.
			elementNodes.clear();
			removeAllChildren();
		}
		
		protected void add(SanObject obj) {
			// Each element node builds its own child nodes from the list's class.
			SanListElementNode elementNode = new SanListElementNode(this);
			elementNode.initialize(obj);
			// Appended to elementNodes before the tree add, so toString, called by the add's debug
			// print, already finds its index; otherwise it would print "[-1]".
			elementNodes.add(elementNode);
			this.add(elementNode);
		}
		
		//BreadCrumbsを構築するメソッド
		protected List<List<Component>> breadCrumbsComponents() {
			List<List<Component>> components = new ArrayList<List<Component>>();
			List<Component> message = new ArrayList<Component>();
			JLabel messageLabel = null;
			// Shows the list's path, or the class path followed by "= null" when the list is
			// absent.
			if (list != null) {
				messageLabel = SanGuiUtility.newLabel(list.objPath(), 0, 0);
			}
			else {
				messageLabel = SanGuiUtility.newLabel(String.format("%s = null", clazz.path()), 0, 0);
			}
			message.add(messageLabel);
			
			message.add(SanGuiUtility.newBlank());
			newButton = SanGuiUtility.newButton("New");
			newButton.addActionListener(this);
			// New needs an existing owning object to create the list in.
			if (this.getParent() == null || ((SanNode)this.getParent()).obj == null) {
				newButton.setEnabled(false);
			}
			message.add(newButton);
			deleteButton = SanGuiUtility.newButton("Delete");
			deleteButton.addActionListener(this);
			// Delete and AddObj both need an existing list.
			if (list == null) {
				deleteButton.setEnabled(false);
			}
			message.add(deleteButton);
			addObjButton = SanGuiUtility.newButton("AddObj");
			addObjButton.addActionListener(this);
			if (list == null) {
				addObjButton.setEnabled(false);
			}
			message.add(addObjButton);
			
			components.add(message);
			
			return components;
		}

		//MembersPaneを構築する
		protected List<List<Component>> membersPaneComponents() {
			// A list node has no value members, so it has no form.
			return null;
		}

		//newButton,deleteButton,addObjButtonの各sourceに対してどのような動作を行うかを設定する。
		// override
		public void actionPerformed(ActionEvent e) {
			
			// New Button
			if (e.getSource().equals(newButton)) {
				// The parent is the node whose object owns this list member.
				SanNode parent = (SanNode)(this.getParent());
           	 	try {
            	 	// Creates an empty list under this node's key in the parent's object.
            	 	parent.obj.newList(clazz.key());
				} catch (SanDataException e1) {
					e1.printStackTrace();
				}
            }
			// Delete Button
			else if (e.getSource().equals(deleteButton)) {
				SanNode parent = (SanNode)(this.getParent());
				try {
            	 	// Removes the list member by key from the parent's object.
            	 	parent.obj.deleteList(clazz.key());
				} catch (SanDataException e1) {
					e1.printStackTrace();
				}
            }
			else if (e.getSource().equals(addObjButton)) {
				try {
					// Enabled only while list is non-null, so list is set here when the button is
					// used.
					list.addObj();
				} catch (SanDataException e1) {
					e1.printStackTrace();
				}
			}
			
			// Rebuilds the tree so the list's elements are shown as they now stand.
			refresh();
		}
	}

	// ListElementNodeの定義
	protected class SanListElementNode extends SanNode implements ActionListener {
		// メンバ変数ーー--------------------------------------
		protected SanListNode listNode;
		protected HashMap<String, SanNode> nodes;
		
		// BreadCrumsbのButton
		protected JButton deleteButton;
		
		// コンストラクタ------------------------------------
		protected SanListElementNode(SanListNode listNode) {
			// Shares the list node's SanClass, so every element node has the same member
			// structure.
			super(listNode.clazz);
			this.listNode = listNode;
			// Unbound until initialize; the placeholder node is never bound.
			this.obj = null;
			nodes = new HashMap<String, SanNode>();
			// Needs nodes to exist first, because the overridden add fills it.
			createChildNode();
		}
		
		// override
		public void add(MutableTreeNode newChild) {	
			if (newChild == null) System.out.println("SanListElementNode.add()");
			else System.out.println("SanListElementNode.add()" + newChild.toString());
			super.add(newChild);
			if (newChild instanceof SanNode) {
				nodes.put(((SanNode)newChild).name(), (SanNode)newChild);
			}
		}
		
		// override-----------------------------------------------
		public String toString() {
			// Only the placeholder and unbound elements show "[none]".
			if (obj == null) {
				return "[none]";
			}
			
			// Position among the bound element nodes, e.g. the third non-null object shows "[2]".
			int index = listNode.elementNodes.indexOf(this);
			return String.format("[%d]", index);
		}
		
		protected String name() {
			// Returns "[none]" only while the list node has no element nodes at all, not based on
			// obj.
			if (listNode.elementNodes.size() == 0) {
				return "[none]";
			}
			
			int index = listNode.elementNodes.indexOf(this);
			return String.format("[%d]", index);
		}

		// request-------------------------------------------------
		protected void initialize(SanObject obj) {
			// Debug print of the element's member keys.
			if (obj == null) System.out.println("SanListElementNode.initiailze()");
			else System.out.println("SanListElementNode.initiailze()" + obj.memberKeyList().toString());
			// Children stay unbound when the element is null.
			this.obj = obj;
			if (obj == null) {
				
				return;
			}
			
			for (Map.Entry<String, SanNode> entry: nodes.entrySet()) {
				// Debug print of each member key being bound.
				System.out.println(entry.getKey());
				SanNode childNode = entry.getValue();
				// Binds each child object or list to the element's member of the same key.
				try {
					if (childNode instanceof SanObjNode) {
						((SanObjNode)childNode).initialize(obj.getObj(entry.getKey()));
					}
					else if (childNode instanceof SanListNode) {
						((SanListNode)childNode).initialize(obj.getList(entry.getKey()));
					}
				} catch (SanDataException e) {
					// Failures are only printed; that child stays unbound.
					e.printStackTrace();
				}
			}
		}
		
		//BreadCrumbsを構築するメソッド
		protected List<List<Component>> breadCrumbsComponents() {
			List<List<Component>> components = new ArrayList<List<Component>>();
			List<Component> message = new ArrayList<Component>();
			JLabel messageLabel = null;
			if (obj != null) {
				messageLabel = SanGuiUtility.newLabel(obj.objPath(), 0, 0);
			}
			else {
				messageLabel = SanGuiUtility.newLabel(String.format("%s = null", clazz.path()), 0, 0);
			}
			message.add(messageLabel);
			
			message.add(SanGuiUtility.newBlank());
			deleteButton = SanGuiUtility.newButton("Delete");
			deleteButton.addActionListener(this);
			// Delete is available only for a bound element, never for the placeholder.
			if (obj == null) {
				deleteButton.setEnabled(false);
			}
			message.add(deleteButton);
			
			components.add(message);
			
			return components;
		}

		//MembersPaneを構築する
		protected List<List<Component>> membersPaneComponents() {
			return createObjectMembersPaneComponents();
		}

		//deleteButton等の各sourceに対してどのような動作を行うかを設定する。
		// override
		public void actionPerformed(ActionEvent e) {
			
			// Delete Button
			if (e.getSource().equals(deleteButton)) {
				// The parent is the list node this element was added to.
				SanListNode parent = (SanListNode)(this.getParent());
				int index = listNode.elementNodes.indexOf(this);
				// Removes by this node's position among the element nodes; for the second element
				// node this is remove(1).
				parent.list.remove(index);
			}
			// Ok Button
			else if (dialog != null && e.getSource().equals(dialog.getOkButton())) {
				// OK in this element's Set dialog.
				setDialogValueToObjectMember();
			}
			// Set Button
			else {
				//画面のSetボタンが押下された時
				openDialogForSettigObjectMember(e);
			}
			
			// Rebuilds the tree, which renumbers the remaining elements.
			refresh();
		}
	}
}
