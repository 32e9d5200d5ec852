/*
 * Runs a Bukkit plugin that sends player votes to a remote vote service and rewards accepted ones.
 * Settings live in static fields that createNewConfigFile writes to config.yml and
 * LoadConfigParameters reads back; onEnable writes a file only when none exists, then loads it.
 * /minevote takes two calls: the first stores a five-letter code, and the second repeats it, sends
 * a UDP datagram with the key and acts on the one-word reply. /minetop lets operators show, reload
 * and change the announce settings, saving each change by rewriting the whole file. Join and quit
 * events send status lines over TCP.
 */
package Vote.System;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.item.Items;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Serves as both plugin and event listener; onEnable registers this same object for the join and
 * quit handlers below.
 */
public class VoteSystem extends JavaPlugin implements Listener{

	 /**
	  * Shared server logger; the plugin's status notes go to it with a [MineTop] prefix.
	  */
	 static final Logger log = Logger.getLogger("Minecraft");

	 /**
	  * Paths are relative to the server's working directory; configfile and votelog both sit under
	  * maindir.
	  */
	 static String maindir = "plugins/MineTop/";
	 static String ConfName = "config.yml";
	 static File configfile = new File(maindir + ConfName);
	 static File votelog = new File(maindir + "vote.log");

	 /**
	  * Pending code per player between the two /minevote calls: the first call puts an entry, and
	  * it is removed once the server has replied; a wrong code leaves it in place so the player
	  * may retry.
	  */
	 static HashMap<Player, String> capatchacode = new HashMap<Player, String>();
	 /**
	  * Sent as the fourth comma-separated field of each vote datagram.
	  */
	 static String VersionPlugin = "3";
	 private Runnable timer;
	 
	 //SETTINGS FOR TRANSLATION \\
	 
	 static String acceptVote       	= "Your vote has been refused. You can vote only every 2 hours.";
	 /**
	  * Defaults for player-facing texts; they are written into a new config file and then replaced
	  * by whatever LoadConfigParameters reads.
	  */
	 static String captchaMSG 			= "Your code is:";
	 /**
	  * Resolved by name on every join, quit and vote, and also the only sender a vote reply is
	  * accepted from.
	  */
	 static String serverAddress 		= "voteserver.example"; //ADDRESS OF THE VOTE SERVER
	 /**
	  * LoadConfigParameters warns when its length is not exactly 10 characters.
	  */
	 static String setK 				= "WARNING. Replace with your Key."; //ADD THIS TO PLUGINS/MineTop/config.yml
	 static String MSGVote 				= "Thanks for your vote"; //MESSAGE WHEN SOMEONE VOTE
	 /**
	  * Names of ChatColor constants; ChatColor.valueOf is applied to them, so they must match an
	  * enum name exactly.
	  */
	 static String ChatColormsg			= "WHITE";
	 static String Color_MsgItem		= "WHITE";
	 static String Color_Item			= "WHITE";
	 static String MSGAnnounce 			= "Vote for us on MineTop ! (/minevote)"; //MESSAGE TO AUTO ANNOUNCE THE SERVER
	 static String helpCMDs 			= "Show the commands.";
	 static String checkMAJ 			= "Check if an update is available.";
	 static String notMAJ 			    = "They are no updates available at this time.";
	 static String reloadParameters 	= "Reload settings.";
	 static String showConfig 			= "Show the settings.";
	 static String activateAnn 			= "On/Off the announce.";
	 static String AnnDelay 			= "Change the delay.";
	 static String DelayModified 		= "The delay has just been changed";
	 static String NewVersion 			= "A new version is available on www.voteserver.example";
	 static String LoadingParameters    = "Loading the plugin settings.";
	 static String WrongCode            = "Wrong security code, please retry";
	 static String Unknownerror			= "Unknown Error. Please contact our staff on : contact@voteserver.example";
	 static String Needupdate			= "A new plugin is available, please download it on www.voteserver.example";
	 static String Maintenance			= "Le serveur est actuellement en maintenance/maintenance in progress";
	 
	 static String ErrorAnnActive		= "The announce is already enabled.";
	 static String ErrorAnnUnactive		= "The announce is already disabled.";
	 static String Delay1min 			= "The delay cannot be less than 1 minute.";
	 static String AnnounceOFF			= "You cannot change the delay because the announce is disabled.";
	 static String ServerError			= "The server is currently offline.";
	 static String NotPermissions      	= "You dont have the permissions for this.";
	 /**
	  * %name% and %item% are replaced at broadcast time; either may be left out.
	  */
	 static String Message_Item			= "%name% have recieved %item%";
	 
	 /**
	  * Holds the most recent output of randomPASS, which is read right after each call; null until
	  * the first /minevote.
	  */
	 static String PASSrandom			= null;
	 /**
	  * ItemID holds comma-separated numeric item ids, each given in ItemQuanti units; Item_List is
	  * the pool for one random item.
	  */
	 static String ItemID 				= "0";
	 static String Item_List 			= "0";
	 /**
	  * Computed once at class load from the default name and recomputed on each config load.
	  */
	 static ChatColor ChatColormsgc		= ChatColor.valueOf(ChatColormsg);
	 
	 //SETTINGS FOR ECONOMY PLUGIN
	 static Economy economy 			= null;

	 //DO NOT CONFIGURE THIS IF U ARE NOT DEVELLOPER 
	 static double MontantIco 			= 0;
	 static int Luck 					= 0;
	 /**
	  * serverPort receives the UDP vote datagrams, and serverPortNode the TCP join and quit status
	  * lines.
	  */
	 static int serverPort 				= 7788; //MINETOP PORT (7788)
	 static int serverPortNode 			= 7789; //MINETOP PORT (7789)
	 /**
	  * AnnounceAutoTimer converts this to ticks; a value of 0 or less leaves no timer running
	  * after a load.
	  */
	 static int DelayTimer 				= 50; //TIME FOR AUTO ANNOUNCE IN MINUTES
	 static int ItemQuanti 				= 0;
	 /**
	  * Negative values are reset to 0 in this field when a reward is given.
	  */
	 static int MaxI_List 				= 0;
	 
	 static boolean Activate_Color_Item = false;
	 /**
	  * Master switch for the item, money and random rewards given on a VALID reply.
	  */
	 static boolean GiveItemVote 		= false;
	 static boolean Underline 			= false;
	 static boolean Bold 				= false;
	 static boolean Italic 				= false;
	 /**
	  * Whether the announce timer should run; toggled by /minetop announce and saved to the file.
	  */
	 static boolean AnnounceActivate 	= true;
	 /**
	  * When true, each correct code appends a dated line with the player name to vote.log.
	  */
	 static boolean VoteActivate  	    = false;
	 /**
	  * One flag for all players: cleared while a vote exchange runs and set back on every exit
	  * path, including wrong codes and exceptions.
	  */
	 static boolean CanVoteOrNot		= true;
	 static boolean TimeOut 			= false;
	 
	 public void onDisable(){
		 log.info("MineTop Disabled");
	  }
	 	 
	 /**
	  * Rewrites config.yml in full from the current static fields, so a change a command makes in
	  * memory is persisted, and anything in the file that is not written here is dropped. String
	  * values go through quote so each stays a valid single-quoted YAML scalar. An IOException is
	  * only printed.
	  */
	 private static void createNewConfigFile() {       
         try {
        	// The old file is removed first; the writer below then creates it again.
        	if(VoteSystem.configfile.exists()){
        		VoteSystem.configfile.delete();
        	}
           // Create file 
           FileWriter fstream = new FileWriter(VoteSystem.maindir+VoteSystem.ConfName);
          BufferedWriter out = new BufferedWriter(fstream);

            // Creating the file
            VoteSystem.configfile.createNewFile();
			// Key paths here must match the ones LoadConfigParameters reads, e.g.
			// configuration.announce.delay.
			out.write("configuration:\n");
			out.write("        general:\n");
            // Booleans and numbers are written bare so that getBoolean, getInt and getDouble can
            // read them back.
            out.write("                votelog: " + VoteActivate + "\n");
            out.write("                #Put your key here ! (Available on voteserver.example)\n");
            out.write("                key: '" + quote(setK) + "'\n");
            out.write("                #Put your key here ! (Available on voteserver.example)\n");
            out.write("                msgvote: '" + quote(MSGVote) + "'\n");
			out.write("        announce:\n");
            out.write("                activate: " + AnnounceActivate + "\n");
            out.write("                delay: " + DelayTimer + "\n");
            out.write("                message: '" + quote(MSGAnnounce) + "'\n");
            out.write("                #BLACK,DARK_BLUE,DARK_GREEN,DARK_AQUA,DARK_RED,DARK_PURPLE,GOLD,\n");
            out.write("                #DARK_GRAY,BLUE,GREEN,AQUA,RED,LIGHT_PURPLE,YELLOW,WHITE.\n");
            out.write("                Color: '" + quote(ChatColormsg) + "'\n");
            out.write("        reward:\n");
            out.write("                #true : enable reward system, false : disable reward system\n");
            out.write("                Activate_Reward: " + GiveItemVote +"\n");
            out.write("                ##########################################\n");
            out.write("                ##### Money Reward #####\n");
            out.write("                #Plugin compatible : http://dev.bukkit.org/server-mods/vault/pages/using-vault/\n");
            out.write("                # 0.0 = disable\n");
            out.write("                Amount_Money: " + MontantIco +"\n");
            out.write("                ##########################################\n");
            out.write("                ##### Single Or Multiple Items #####\n");
            out.write("                # 0 = disable\n");
            out.write("                #Can use one or multiple ID (ex : 64,26,57,54)\n");
            out.write("                Items_ID: " + ItemID +"\n");
            out.write("                Quantity: " + ItemQuanti + "\n");
            out.write("                ##########################################\n");
            out.write("                ##### Random Items #####\n");
            out.write("                # 0 = disable\n");
            out.write("                #Random Item (ex : 64,26,57,54)\n");
            out.write("                Item_List: " + Item_List +"\n");
            out.write("                Max_Quantity: " + MaxI_List+"\n");
            out.write("                ##########################################\n");
            out.write("                ##### Message Reward #####\n");
            out.write("                #Works only with random item\n");
            out.write("                Activate_MsgItem: " + Activate_Color_Item +"\n");          
            out.write("                # variables : %name% = player name and %item% = item name \n");
            out.write("                Message_Item: '" + quote(Message_Item) +"'\n");
            out.write("                #BLACK,DARK_BLUE,DARK_GREEN,DARK_AQUA,DARK_RED,DARK_PURPLE,GOLD,\n");
            out.write("                #DARK_GRAY,BLUE,GREEN,AQUA,RED,LIGHT_PURPLE,YELLOW,WHITE.\n");
            out.write("                Color_MsgItem: '" + quote(Color_MsgItem) +"'\n");
            out.write("                Color_Item: '" + quote(Color_Item) +"'\n");            
            out.write("        messages_translate:\n");
            out.write("                acceptVote: '" + quote(acceptVote) +"'\n");
            out.write("                captchaMSG: '" + quote(captchaMSG) +"'\n");
            out.write("                LoadingParameters: '" + quote(LoadingParameters) + "'\n");
            out.write("                helpCMDs: '" + quote(helpCMDs) +"'\n");
            out.write("                checkMAJ: '" + quote(checkMAJ) +"'\n");
            out.write("                notMAJ: '" + quote(notMAJ) +"'\n");
            out.write("                reloadParameters: '" + quote(reloadParameters)+"'\n");
            out.write("                showConfig: '" + quote(showConfig) +"'\n");
            out.write("                activateAnnounce: '" + quote(activateAnn) +"'\n");
            out.write("                AnnounceDelay: '" + quote(AnnDelay) +"'\n");
            out.write("                ErrorAnnounceActive: '" + quote(ErrorAnnActive) +"'\n");
            out.write("                ErrorAnnounceUnactive: '" + quote(ErrorAnnUnactive) +"'\n");
            out.write("                Delay1min: '" + quote(Delay1min) +"'\n");
            out.write("                AnnounceOFF: '" + quote(AnnounceOFF) +"'\n");
            out.write("                NotPermissions: '" + quote(NotPermissions) + "'\n");
            out.write("                ServerError: '" + quote(ServerError) + "'\n");
            out.write("                WrongCode: '" + quote(WrongCode) + "'\n");
            out.write("                Unknownerror: '" + quote(Unknownerror) + "'\n");
            out.write("                Needupdate: '" + quote(Needupdate) + "'\n");
            out.write("                Maintenance: '" + quote(Maintenance) + "'\n");            
            // Closing flushes the buffered writer; without it the file could stay empty or be cut
            // off.
            out.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

	 /**
	  * A value for a single-quoted YAML string: its quotes are doubled, so a message with an apostrophe
	  * loads again. A null value is written as 'null', as before.
	  */
	 private static String quote(String value) {
		 // Example: the text it's on becomes it''s on inside the quotes.
		 return String.valueOf(value).replace("'", "''");
	 }
	 
	/**
	 * Startup order matters: the economy lookup and listener registration come first, a default
	 * file is written only when none exists, and the load runs last so it reads either the
	 * existing file or the fresh one.
	 */
	public void onEnable() {
		log.info("[MineTop] Loading plugin..."); 
		// economy stays null when no Economy provider is registered. The money reward below is then
		// skipped.
		setupEconomy();
		getServer().getPluginManager().registerEvents(this, this);
		if(!configfile.exists()){
			log.info("[MineTop] Config file not found. Auto-generation..."); 
			// mkdir makes only the MineTop folder, so the plugins folder must already exist.
			new File(maindir).mkdir();
			createNewConfigFile();
		}		
		LoadConfigParameters();
	}
	
	/**
	 * Returns whether a provider was found; onEnable ignores the result, and later code checks
	 * economy for null instead.
	 */
	private boolean setupEconomy() {
	    RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
	    if (economyProvider != null) {
	        economy = economyProvider.getProvider();
	    }
	    return (economy != null);
	}

	@SuppressWarnings("deprecation")
	private void LoadConfigParameters(){
		 try {
			// Cancels every task of this plugin first, so repeated reloads never stack announce
			// timers.
			getServer().getScheduler().cancelTasks(this);
			this.getConfig().load(configfile);
			setK = this.getConfig().getString("configuration.general.key");
			VoteActivate = this.getConfig().getBoolean("configuration.general.votelog", VoteActivate);
			AnnounceActivate = this.getConfig().getBoolean("configuration.announce.activate", AnnounceActivate);
			DelayTimer = this.getConfig().getInt("configuration.announce.delay", DelayTimer);
			MSGAnnounce = this.getConfig().getString("configuration.announce.message");
			ChatColormsg = this.getConfig().getString("configuration.announce.Color");
			MSGVote = this.getConfig().getString("configuration.general.msgvote");
			
			GiveItemVote = this.getConfig().getBoolean("configuration.reward.Activate_Reward", GiveItemVote);           
            // Items_ID, Item_List and Color_Item fall back to the current value, unlike the other
            // strings.
            ItemID = this.getConfig().getString("configuration.reward.Items_ID", ItemID);
            ItemQuanti = this.getConfig().getInt("configuration.reward.Quantity", ItemQuanti);
            MaxI_List = this.getConfig().getInt("configuration.reward.Max_Quantity", MaxI_List);
            MontantIco = this.getConfig().getDouble("configuration.reward.Amount_Money", MontantIco);
            Activate_Color_Item = this.getConfig().getBoolean("configuration.reward.Activate_MsgItem", Activate_Color_Item);
            Color_MsgItem = this.getConfig().getString("configuration.reward.Color_MsgItem");
            Color_Item = this.getConfig().getString("configuration.reward.Color_Item", Color_Item);
            Item_List = this.getConfig().getString("configuration.reward.Item_List", Item_List);
            Message_Item = this.getConfig().getString("configuration.reward.Message_Item");
			
			acceptVote = this.getConfig().getString("configuration.messages_translate.acceptVote");
			captchaMSG = this.getConfig().getString("configuration.messages_translate.captchaMSG");
			LoadingParameters = this.getConfig().getString("configuration.messages_translate.LoadingParameters");
			helpCMDs = this.getConfig().getString("configuration.messages_translate.helpCMDs");
			checkMAJ = this.getConfig().getString("configuration.messages_translate.checkMAJ");
			notMAJ = this.getConfig().getString("configuration.messages_translate.notMAJ");
			reloadParameters = this.getConfig().getString("configuration.messages_translate.reloadParameters");
			showConfig = this.getConfig().getString("configuration.messages_translate.showConfig");
			activateAnn = this.getConfig().getString("configuration.messages_translate.activateAnnounce");
			AnnDelay = this.getConfig().getString("configuration.messages_translate.AnnounceDelay");
			ErrorAnnActive = this.getConfig().getString("configuration.messages_translate.ErrorAnnounceActive");
			ErrorAnnUnactive = this.getConfig().getString("configuration.messages_translate.ErrorAnnounceUnactive");
			Delay1min = this.getConfig().getString("configuration.messages_translate.Delay1min");
			AnnounceOFF = this.getConfig().getString("configuration.messages_translate.AnnounceOFF");
			ServerError = this.getConfig().getString("configuration.messages_translate.ServerError");
			NotPermissions = this.getConfig().getString("configuration.messages_translate.NotPermissions");
			WrongCode = this.getConfig().getString("configuration.messages_translate.WrongCode");
			Unknownerror = this.getConfig().getString("configuration.messages_translate.Unknownerror");
			Needupdate = this.getConfig().getString("configuration.messages_translate.Needupdate");
			Maintenance = this.getConfig().getString("configuration.messages_translate.Maintenance");
			
			// valueOf throws for a name that is not a ChatColor constant, which sends the load to
			// the catch block.
			ChatColormsgc = ChatColor.valueOf(ChatColormsg);
			 
			AutoAnnounce(MSGAnnounce);
			// A delay of 0 or less schedules nothing; e.g. delay 50 with the announce on starts a
			// timer every 50 minutes.
			if(DelayTimer > 0 && AnnounceActivate){
			    AnnounceAutoTimer(DelayTimer);
			}
			// Negative delays are stored as 0, which /minetop config then shows and the next file
			// write saves.
			if(DelayTimer < 0){
			    DelayTimer = 0;
			}
			// The key is expected to be exactly 10 characters; a missing key leaves setK null, and
			// length() then throws into the catch below.
			if(setK.length() != 10){
				log.info("[MineTop] WARNING: Loading finished but the line 'key' in MineTop/config.yml is empty !");
				log.info("[MineTop] ATTENTION: Les paramètres sont chargés mais la ligne 'key' dans MineTop/config.yml n'est pas configurée !");
			}
			else{
				log.info("[MineTop] Loading finished.");
			}
		 } catch (Exception e) {
			 e.printStackTrace();
			 log.info("[MineTop] ERROR: Check MineTop/config.yml and reload it !");
		}
	}
	
	/**
	 * Schedules a new repeating Timer task on the main thread, with the same first delay and
	 * period in ticks at 20 ticks per second. Example: delay 5 gives 5*20*60 = 6000 ticks; delay 0
	 * keeps DelayTimer unchanged and uses 36000 ticks, that is 30 minutes. Earlier tasks are not
	 * cancelled here, so callers cancel first when one may be running.
	 */
	private void AnnounceAutoTimer(int delay){
		 int FinalDelayTimer = 36000;
		 if(delay != 0 )
		 {
			 DelayTimer = delay;
			 FinalDelayTimer = delay*20*60;
		 }	
		 timer = new Timer(this);
		 getServer().getScheduler().scheduleSyncRepeatingTask(this, this.timer,FinalDelayTimer,FinalDelayTimer);
	}
	
	/**
	 * Returns the announce text prefixed with the configured color; the argument is overwritten,
	 * so the result depends only on ChatColormsgc and MSGAnnounce.
	 */
	public static String AutoAnnounce(String message){
		 message = ChatColormsgc + MSGAnnounce;
       			
		 return message;
	 } 
	
	@EventHandler
    public void whenPlayerJoins(PlayerJoinEvent event) {
		Socket socket = null;
		int onlinePlayers = Bukkit.getOnlinePlayers().length;
		String status = "name=" + event.getPlayer().getName() + "&st=on&pon=" + onlinePlayers;	
		
           try {
               InetAddress ipAddress = InetAddress.getByName(serverAddress);
              	 socket = new Socket();
              	 socket.connect(new InetSocketAddress(ipAddress, serverPortNode), 3000);
              	 sendSocketMessage(socket,status);
              	 socket.close();
           } catch (IOException e) {
           	e.printStackTrace();		
			}
	}
	
	@EventHandler
    public void whenPlayerQuit(PlayerQuitEvent event) {
		Socket socket = null;
		int onlinePlayers = Bukkit.getOnlinePlayers().length - 1;
		String status = "name=" + event.getPlayer().getName() + "&st=off&pon=" + onlinePlayers;	
        
           try {
               InetAddress ipAddress = InetAddress.getByName(serverAddress);
              	 socket = new Socket();
              	 socket.connect(new InetSocketAddress(ipAddress, serverPortNode), 3000);
              	sendSocketMessage(socket,status);
              	socket.close();
           } catch (IOException e) {
           	e.printStackTrace();		
			}
	}
	
	/**
	 * Lists the /minetop subcommands with the translated texts as descriptions; it is also the
	 * answer to any /minetop argument error.
	 */
	private void ShowCommands(CommandSender sender){
		try{
			sender.sendMessage("[MineTop]"+ChatColor.GREEN+" Plugin Commands");
			sender.sendMessage(ChatColor.GOLD + "/minetop config"+ChatColor.RED+" - "+ChatColor.WHITE+ showConfig);
			sender.sendMessage(ChatColor.GOLD + "/minetop announce [on/off]"+ChatColor.RED+" - "+ChatColor.WHITE+ activateAnn);
			sender.sendMessage(ChatColor.GOLD + "/minetop delay [minute]"+ChatColor.RED+" - "+ChatColor.WHITE+ AnnDelay);
			sender.sendMessage(ChatColor.GOLD + "/minetop reload"+ChatColor.RED+" - "+ChatColor.WHITE+ reloadParameters);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		Player player = (sender instanceof Player) ? (Player) sender : null;		
		
		 if (commandLabel.equalsIgnoreCase("minetop")) {
		 if (player instanceof Player && !player.isOp())
		 {
			 return true;
		 }
		 else if (player instanceof Player){
			 try{
				 // These tests are separate ifs, but the subcommand names differ, so at most one
				 // runs.
				 if(args[0].equalsIgnoreCase("help")){
				 		 ShowCommands(player);
				 }
				 if(args[0].equalsIgnoreCase("test")){
				 		 player.sendMessage("[MineTop] Restricted Area !");
				 }
				 if(args[0].equalsIgnoreCase("reload")){
						 player.sendMessage("[MineTop] "+LoadingParameters);
						 LoadConfigParameters();
				 }
				 if(args[0].equalsIgnoreCase("config")){
						 player.sendMessage("[MineTop]" +ChatColor.BLUE + " Plugin settings");
						 sender.sendMessage("Path : " + maindir+ConfName);
						 sender.sendMessage("Port : " + serverPort);
						 player.sendMessage("Announce : "+ (( AnnounceActivate ) ? ChatColor.GREEN + "On" : ChatColor.RED + "Off"));
						 player.sendMessage(("Delay : "+ChatColor.RED+DelayTimer+ChatColor.WHITE+(DelayTimer==1?" minute":" minutes")));
						 player.sendMessage(("Message : "+ChatColor.GOLD+MSGAnnounce));
				 }
				 if(args[0].equalsIgnoreCase("announce")){	
					 // A missing args[1] throws ArrayIndexOutOfBoundsException, which the catch
					 // below answers.
					 if(args[1].equalsIgnoreCase("on")){
							 if(!AnnounceActivate){
								 player.sendMessage("[MineTop] Announce "+ChatColor.GREEN+"on");
								 AnnounceActivate = true;
								 // With DelayTimer at 0 this schedules the 30-minute default.
								 AnnounceAutoTimer(DelayTimer);
								 createNewConfigFile();
							 }else{
								 player.sendMessage("[MineTop] "+ChatColor.RED+ErrorAnnActive);
							 }
					 }
					 else if(args[1].equalsIgnoreCase("off")){
							 if(AnnounceActivate){
								 player.sendMessage("[MineTop] Announce "+ ChatColor.RED+"off"); 
								 // Cancels every task of the plugin; the only tasks scheduled in
								 // this class are announce timers.
								 getServer().getScheduler().cancelTasks(this);
								 AnnounceActivate = false;
								 createNewConfigFile();
							 }else{
								 player.sendMessage("[MineTop] "+ChatColor.RED+ErrorAnnUnactive);
							 }
					 }
					 else{
						 ShowCommands(player);
					 }
				 }
				 if(args[0].equalsIgnoreCase("delay")){
					 // parseInt throws for a value that is not a number, which the catch answers
					 // with the command list.
					 final int delay = Integer.parseInt(args[1]);			
					 if(delay<1){
						 player.sendMessage("[MineTop] "+ChatColor.RED+Delay1min);
					 }else if(!AnnounceActivate){
						 player.sendMessage("[MineTop] "+ChatColor.RED+AnnounceOFF);
					 }else{
						 // The old timer is cancelled before the new one starts, so only one runs;
						 // AnnounceAutoTimer also stores delay in DelayTimer, which the reply
						 // below uses to choose minute or minutes.
						 getServer().getScheduler().cancelTasks(this);
						 AnnounceAutoTimer(delay);
						 AnnounceActivate = true;
						 player.sendMessage("[MineTop] "+ DelayModified +" : "+ChatColor.RED+delay+ChatColor.WHITE+(DelayTimer==1?" minute":" minutes"));
						 createNewConfigFile();
					 }
				 }						 
			 }
			 catch (Exception e) {
				 ShowCommands(player);
			 }
			 return true;
		 }
		 else
		 {
			// The console then falls through to the minevote check, which needs a player, and gets
			// true back.
			log.info("[MineTop] Hey ! Only players can use this command :)");
		 }
		 }
		
		 if (commandLabel.equalsIgnoreCase("minevote") && player != null) {
			 
			// A code is checked only when there is a single argument and a stored code; anything
			// else, including /minevote with no argument, issues a fresh code.
			if( (args.length == 1) && (capatchacode.get(player) != null) ) // Utilisateur entre son code.
			{
				final String PASSrandom1 = capatchacode.get(player);
				// The compare is case-sensitive and also needs the shared flag; while another
				// exchange holds it, the player is told the code is wrong.
				if( (args[0].equals(PASSrandom1)) && (CanVoteOrNot) ) //C'est le bon code
				{
					CanVoteOrNot = false;
					DatagramSocket clientSocket = null;
					try {

						// The vote is logged before the server is asked, so vote.log also lists
						// votes the server later refused or that failed.
						if(VoteActivate){
							if(!votelog.exists()){
								votelog.createNewFile();
							}
							FileWriter f = new FileWriter(votelog, true);
							BufferedWriter bf = new BufferedWriter(f);

							Calendar c = Calendar.getInstance();
				            Date maintenant = c.getTime();
				            // The date uses the default locale with short date and medium time
				            // style, so the line format differs between servers.
				            String datelog = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault()).format(maintenant);
				            
							bf.write("["+datelog+"]"+": "+player.getName());
							bf.newLine();
							bf.close();
						}
						String sentence;
						String iAddress;
						String REPONSE;
						String REPONSE2;
					
						clientSocket = new DatagramSocket();
						InetAddress IPAddress = InetAddress.getByName(serverAddress);
					
						iAddress = player.getAddress().getAddress().getHostAddress();
						// Receive waits at most 3000 ms; a timeout throws into the catch, which
						// reports ServerError.
						clientSocket.setSoTimeout(3000);

						// sendData is replaced by the sentence bytes below, so the 64-byte size
						// sets no limit; a reply longer than 16 bytes is cut to 16.
						byte[] sendData = new byte[64];
						byte[] receiveData = new byte[16];

						// Field order of the datagram: key, player name, player IP, plugin
						// version, then the fixed text no-mac; getBytes uses the platform default
						// charset.
						sentence = setK +","+ player.getName() +","+ iAddress +","+ VersionPlugin +","+ "no-mac" ;
							
						sendData = sentence.getBytes();

						DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, IPAddress, serverPort);

						clientSocket.send(sendPacket);

						DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);

						clientSocket.receive(receivePacket);

						REPONSE = new String(receivePacket.getData(), 0, receivePacket.getLength());
						// A reply counts only when it comes from the resolved server address;
						// otherwise it becomes empty and falls to the ServerError branch. trim
						// drops surrounding whitespace, so VALID followed by a newline still
						// matches.
						REPONSE2 = IPAddress.equals(receivePacket.getAddress()) ? REPONSE.trim() : "";

						if(REPONSE2.equals("VALID")) {
							player.sendMessage("[MineTop] " + MSGVote );
							
							if(GiveItemVote){
  	
					             // Each comma-separated id gives ItemQuanti of that item; e.g.
					             // 64,26 with quantity 2 adds two of id 64 and two of id 26. An id
					             // that is not a number throws, which ends the rewards and sends
					             // ServerError after the thanks message.
					             if(ItemID != null){ 
					            	 // Negative quantities are stored back as 0 in the shared
					            	 // field.
					            	 if(ItemQuanti < 0){
					            		 ItemQuanti = 0;
					            	 }
					            	 String decoupe = ItemID.trim();
					            	 String virgule = "[,]";
					            	 String[] Items_ID = decoupe.split(virgule);
					            	 for (int i = 0; i < Items_ID.length; i++) {
					            		 player.getInventory().addItem(new ItemStack(Integer.parseInt(Items_ID[i]), ItemQuanti));
					            	 }    
					             }
					             
					             if(MontantIco < 0){
					            	 MontantIco = 0;
					             }
					             
					             // Money is given only when the amount is positive and an Economy
					             // provider was found at enable time.
					             if(MontantIco > 0 && economy != null){
					            	 economy.depositPlayer(player.getName(), MontantIco); //GIVE MONEY TO PLAYER
					             } 
					             
					             String name;
					             if(Item_List != null){
					            	 if(MaxI_List < 0){
					            		 MaxI_List = 0;
					            	 }
					            	 		Random luck = new Random();
					            	 		String decoupe = Item_List.trim();
											String virgule = "[,]";
											String[] ItemsListID = decoupe.split(virgule);
											// Max_Quantity 0 disables the random item; else
											// 1 to MaxI_List items are given.
											if(MaxI_List != 0){
												// One id is picked uniformly from the list, and the
												// count runs from 1 to MaxI_List; e.g. MaxI_List 3
												// gives nextInt(3)+1, so 1, 2 or 3.
												int ItemR = luck.nextInt(ItemsListID.length);
												int itemrandom = Integer.parseInt(ItemsListID[ItemR]);
												player.getInventory().addItem(new ItemStack(itemrandom, luck.nextInt(MaxI_List) + 1));
												if(Activate_Color_Item){
													// The id is looked up through Vault's item table;
													// the name is lower-cased with underscores turned to
													// spaces, so GOLD_INGOT reads gold ingot.
													name = Items.itemById(itemrandom).getName().replace("_", " ").toLowerCase();
													ChatColor Color_MsgItemc = ChatColor.valueOf(Color_MsgItem);
													ChatColor Color_Itemc = ChatColor.valueOf(Color_Item);
													String messageitem;
													String messageitem2;
													// The branches cover the placeholder sets: without
													// %name% only %item% is replaced (a text with
													// neither is sent as is), without %item% only
													// %name%, else both. After each inserted value the
													// message color is applied again so the rest of the
													// text keeps it.
													if(!Message_Item.contains("%name%")){
														messageitem2 = Message_Item.replace("%item%", Color_Itemc + name + Color_MsgItemc);
														// Sent to every online player, the voter included.
														for (Player playeronline : Bukkit.getServer().getOnlinePlayers()) {
															playeronline.sendMessage(messageitem2);
														 }
													}
													else if(!Message_Item.contains("%item%")){
														messageitem2 = Message_Item.replace("%name%", ChatColor.WHITE + player.getName() + Color_MsgItemc);
														for (Player playeronline : Bukkit.getServer().getOnlinePlayers()) {
															playeronline.sendMessage(messageitem2);
														 }
													}
													else{
														messageitem = Message_Item.replace("%name%", ChatColor.WHITE + player.getName() + Color_MsgItemc);
														messageitem2 = messageitem.replace("%item%", Color_Itemc + name + Color_MsgItemc);
														for (Player playeronline : Bukkit.getServer().getOnlinePlayers()) {
															playeronline.sendMessage(messageitem2);
														}
													}
												}
											}
					             }
							}
						}
						else if(REPONSE2.equals("REFUSE")) {
							// REFUSE, INVALID, ERROR and MAINTENANCE each give their own message;
							// any other text, including an empty reply, gets ServerError.
							player.sendMessage("[MineTop]"+acceptVote); 
						} 
						else if(REPONSE2.equals("INVALID")) {
							player.sendMessage("[MineTop] Error line 'key' in MineTop/config.yml.");
						} 
						else if(REPONSE2.equals("ERROR")) { 
							player.sendMessage("[MineTop] " + Unknownerror);
						}
						else if(REPONSE2.equals("MAINTENANCE")) { 
							player.sendMessage("[MineTop] " + Maintenance);
						}
						else { 
							player.sendMessage("[MineTop] " + ServerError); 
						}
						// Reached after any reply: the stored code is removed, so the next
						// /minevote starts with a new code, and the flag is released.
						clientSocket.close();
						capatchacode.remove(player);
						CanVoteOrNot = true;
					} catch (Exception e) {
						// On any failure the flag is released and the socket closed, but the
						// stored code is kept, so the player may send the same code again.
						System.out.println("[MineTop] " + e.getMessage());
						player.sendMessage("[MineTop] " + ServerError);
						CanVoteOrNot = true;
						if(clientSocket != null){
							clientSocket.close();
						}
					}
				} 
				else //Mauvais Code
				{
					// A wrong code keeps the stored code, so a retry with the right one still
					// works.
					player.sendMessage("[MineTop] " + WrongCode);
					CanVoteOrNot = true;
				}
			} 	
			else //1er fois
			{
				// The new code arrives through PASSrandom, not a return value, and replaces any
				// older code for this player.
				randomPASS(5);
				if(capatchacode.containsKey(player)){
					capatchacode.remove(player);
				}
				capatchacode.put(player, PASSrandom);
				player.sendMessage("[MineTop]"+captchaMSG+" /minevote "+ChatColor.GREEN+PASSrandom);
			}			
		}	
		return true;
		}	

	/**
	 * Writes the message as UTF-8 bytes and flushes; no terminator or length is added, and callers
	 * close the socket right after.
	 */
	public static void sendSocketMessage(Socket s, String message) throws IOException
    {
    	s.getOutputStream().write(message.getBytes("UTF-8"));
    	s.getOutputStream().flush();
    }

	/**
	 * Builds a code of length lowercase letters and stores it in PASSrandom. floor(random*26)
	 * gives an index from 0 to 25, e.g. 0.5 gives 13, the letter n; five letters give 26^5 =
	 * 11,881,376 possible codes.
	 */
	public static void randomPASS(int length) {
	   String chars = "abcdefghijklmnopqrstuvwxyz";
	   final StringBuffer pass = new StringBuffer();
	   for (int x = 0; x < length; x++) {
	      final int i = (int) Math.floor(Math.random() * chars.length());
	      pass.append(chars.charAt(i));
	   }
	   PASSrandom = pass.toString();
	}
}
